// Stand-in for the RandomAccessFile library, written for this project from its callers: each write goes to
// its position and moves CurrentPosition past it.
package anywheresoftware.b4a.randomaccessfile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class RandomAccessFile {
    public long CurrentPosition;
    private java.io.RandomAccessFile file;
    private ByteOrder order;

    public void Initialize2(String dir, String fileName, boolean readOnly, boolean littleEndian) throws IOException {
        file = new java.io.RandomAccessFile(new java.io.File(dir, fileName), readOnly ? "r" : "rw");
        order = littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        CurrentPosition = 0;
    }

    private int write(ByteBuffer b, long position) throws IOException {
        FileChannel channel = file.getChannel();
        int n = channel.write(b, position);
        CurrentPosition = position + n;
        return n;
    }

    public int WriteBytes(byte[] buffer, int start, int length, long position) throws IOException {
        return write(ByteBuffer.wrap(buffer, start, length), position);
    }

    public void WriteInt(int value, long position) throws IOException {
        write((ByteBuffer) ByteBuffer.allocate(4).order(order).putInt(value).flip(), position);
    }

    public void WriteShort(short value, long position) throws IOException {
        write((ByteBuffer) ByteBuffer.allocate(2).order(order).putShort(value).flip(), position);
    }

    public void Flush() throws IOException {
        file.getChannel().force(true);
    }

    public void Close() throws IOException {
        file.close();
    }
}
