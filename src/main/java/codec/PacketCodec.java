package codec;

/**
 * RC4 stream cipher over SIP packets. init keys it with the four big-endian bytes of an int;
 * update encodes into an internal buffer and finish copies the result out. Decoding is the same.
 */
public final class PacketCodec {

    private final int[] state = new int[256];
    private int x;
    private int y;
    private byte[] buffer = new byte[0];

    public void init(int key) {
        byte[] k = {(byte) (key >> 24), (byte) (key >> 16), (byte) (key >> 8), (byte) key};
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (k[i % 4] & 0xFF)) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        x = 0;
        y = 0;
        buffer = new byte[0];
    }

    public void update(byte[] input, int offset, int length) {
        byte[] out = new byte[buffer.length + length];
        System.arraycopy(buffer, 0, out, 0, buffer.length);
        for (int n = 0; n < length; n++) {
            x = (x + 1) & 0xFF;
            y = (y + state[x]) & 0xFF;
            int t = state[x];
            state[x] = state[y];
            state[y] = t;
            out[buffer.length + n] = (byte) (input[offset + n] ^ state[(state[x] + state[y]) & 0xFF]);
        }
        buffer = out;
    }

    public int finish(byte[] output) {
        System.arraycopy(buffer, 0, output, 0, buffer.length);
        int count = buffer.length;
        buffer = new byte[0];
        return count;
    }
}
