/*
 * Block cipher mode that expands its key through CipherCore into key words, a nonce and a round
 * count used on each block.
 */
package ElnoBex;

class KeyedBlockCipher extends BlockCipherMode {
    private int[] keyWords = new int[16];
    private byte[] nonce = new byte[16];
    private int rounds = 16;

    KeyedBlockCipher(byte[] key, byte[] iv, int mode, int first, int second) {
        super(iv, 8, 8, mode, first, second);
        rounds = CipherCore.expandKey(key, keyWords, nonce);
        keyStream = true;
        counter = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Modes 3 and 4 run the inverse rounds; 1, 2 and any other value run the forward rounds.
        switch (mode) {
            case 4:
            case 3:
                CipherCore.applyRoundsInverse(buffer, keyWords, nonce, rounds);
                break;
            case 1:
            case 2:
            default:
                CipherCore.applyRounds(buffer, keyWords, nonce, rounds);
        }
    }
}
