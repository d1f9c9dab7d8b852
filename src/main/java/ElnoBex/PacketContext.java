package ElnoBex;

/**
 * State of the connection a packet is read or written for; the codecs here need none of it.
 */
class PacketContext {
}
