/*
 * Stand-in for Minecraft's PacketByteBuf (intermediary class_2540, Mojang FriendlyByteBuf): a netty
 * heap buffer with the game's string encoding (VarInt byte length + UTF-8, with the game's length
 * limits) and the chaining writes the mod calls.
 */
package net.minecraft;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class class_2540 extends UnpooledHeapByteBuf {
    static final int DEFAULT_MAX_STRING_LENGTH = 32767;

    /**
     * The game's PacketByteBuf wraps a given parent ByteBuf; this stub is itself a heap buffer of
     * 256 bytes that grows as needed.
     */
    public class_2540() {
        super(ByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    /** readString() */
    public String method_19772() {
        return readString(this, DEFAULT_MAX_STRING_LENGTH);
    }

    /** writeString(String) */
    public class_2540 method_10814(String value) {
        writeString(this, value, DEFAULT_MAX_STRING_LENGTH);
        return this;
    }

    /** writeInt(int) */
    public class_2540 method_53002(int value) {
        writeInt(value);
        return this;
    }

    /** writeBoolean(boolean) */
    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    /** writeLong(long) */
    public class_2540 method_52974(long value) {
        writeLong(value);
        return this;
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    static void writeVarLong(ByteBuf buf, long value) {
        while ((value & -128L) != 0L) {
            buf.writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    static long readVarLong(ByteBuf buf) {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new IllegalStateException("VarLong too big");
        } while ((b & 128) == 128);
        return value;
    }

    static void writeString(ByteBuf buf, String value, int maxLength) {
        if (value.length() > maxLength) {
            // The game throws netty's EncoderException here and at the byte check; this stub
            // throws IllegalStateException with the same message.
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    static String readString(ByteBuf buf, int maxLength) {
        int byteLength = readVarInt(buf);
        if (byteLength > maxLength * 3) {
            // The game throws netty's DecoderException for each of these length checks; this stub
            // throws IllegalStateException instead.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (byteLength > buf.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + byteLength + ", but got " + buf.readableBytes());
        }
        String value = buf.toString(buf.readerIndex(), byteLength, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + byteLength);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }
}
