/*
 * Turns a list of chunks into a sequence of decoded packets. The first chunk is fetched over HTTP
 * through the session, passed through decode when compressed, and wrapped in a PacketStream. Later
 * chunks go as ranges to a ChunkFetcher that feeds a ChunkDataReader. nextChunk drains the current
 * stream packet by packet, then swaps in the next polled chunk, and returns null when none remain.
 */
package ElnoBex;

import java.util.List;

class ChunkedReader extends BaseReader {
    private List<ChunkInfo> chunks;
    private int index;
    private HttpRequest session;
    private Header header;
    private ChunkFetcher fetcher;
    private ChunkDataReader reader;
    private boolean compressed;

    public ChunkedReader(Connection connection, List<ChunkInfo> chunks, HttpRequest session, boolean compressed) {
        super(connection);
        this.chunks = chunks;
        this.index = -1;
        this.session = session;
        this.compressed = compressed;
    }

    @Override
    public PacketResult nextChunk() throws Exception {
        // A stream that still has bytes but yields no type 3 element falls through and is
        // replaced.
        if (this.packet != null && this.packet.hasRemaining()) {
            Packet next = readPacket(this.packet);
            if (next != null) {
                this.result = new PacketResult(next);
                return this.result;
            }
        }
        // An index of -1 means the first chunk is not loaded yet; it becomes 0 and stays there.
        if (this.index == -1) {
            this.index++;
            ChunkInfo chunk1 = this.chunks.get(this.index);
            this.session.setUrl(chunk1.getUrl());
            HttpCall call = new HttpCall(this.session, true);
            byte[] data = new ResponseReader().execute(call, "get");
            if (compressed) {
                byte[] decoded = decode(data);
                this.packet = new PacketStream(decoded, 0, decoded.length);
            } else {
                this.packet = new PacketStream(data, 0, data.length);
            }
            // List entries after the first become ranges numbered from 0; for example, entries 1
            // and 2 of three give ranges 0 and 1.
            if (chunks.size() > 1) {
                ChunkRange[] ranges = new ChunkRange[chunks.size() - 1];
                for (int i = 0; i < ranges.length; i++) {
                    ChunkInfo chunk2 = chunks.get(i + 1);
                    long offset = chunk2.getOffset();
                    String name = chunk2.getUrl();
                    long length = chunk2.getLength();
                    ranges[i] = new ChunkRange(i, (int) offset, (int) length, name);
                }
                reader = new ChunkDataReader(connection);
                fetcher = new ChunkFetcher(reader, connection);
                fetcher.fetch(ranges);
            }
            // Recursing reads the new stream; this branch is not taken again.
            return nextChunk();
        }
        // reader is set only for lists of more than one chunk.
        if (this.reader != null) {
            byte[] data = readRawChunk();
            if (data != null) {
                if (compressed) {
                    byte[] decoded = decode(data);
                    this.packet = new PacketStream(decoded, 0, decoded.length);
                } else {
                    this.packet = new PacketStream(data, 0, data.length);
                }
                return nextChunk();
            }
        }
        return null;
    }

    private byte[] readRawChunk() throws Exception {
        // Poll for the next chunk until one arrives or the reader is complete
        while (true) {
            // The flag is read before polling, so a null poll after completion means nothing is
            // left; otherwise the loop waits on the fetcher and retries.
            boolean done = reader.isComplete();
            byte[] data = reader.poll();
            if (data != null) {
                return data;
            } else if (done) {
                return null;
            } else {
                fetcher.awaitNext();
            }
        }
    }

    @Override
    public void close()
            throws Exception {
        if (this.fetcher != null) {
            this.fetcher.shutdown();
        }
    }

    private Packet readPacket(PacketStream stream) throws Exception {
        Element element = stream.nextElement();
        Object unused = null;
        if (element != null) {
            ElementKind kind = element.getKind();
            // Type 1 is a header; only the first one is kept and used for every later packet, and
            // then the next element is read.
            if (kind.getType() == 1) {
                if (this.header == null) {
                    this.header = stream.readHeader(kind);
                }

                element = stream.nextElement();
            }
        }

        if (element != null) {
            ElementKind kind = element.getKind();
            // Only a type 3 element yields a packet; anything else, or the end of the stream,
            // returns null.
            if (kind.getType() == 3)
                return stream.decodePacket(kind, element.getOffset(), element.getLength(), this.header);
        }

        return null;
    }
}
