/*
 * Stand-in for Minecraft's PacketCodecs (intermediary class_9135, Mojang ByteBufCodecs): the codecs
 * the mod uses, with the game's wire formats (strings as VarInt length + UTF-8, lists as VarInt count
 * + elements).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;

public interface class_9135 {
    /** STRING */
    class_9139<ByteBuf, String> field_48554 = method_56364(class_2540.DEFAULT_MAX_STRING_LENGTH);

    /** INTEGER (4 bytes) */
    class_9139<ByteBuf, Integer> field_49675 = new class_9139<>() {
        @Override public Integer decode(ByteBuf buf) { return buf.readInt(); }
        @Override public void encode(ByteBuf buf, Integer value) { buf.writeInt(value); }
    };

    /** VAR_LONG */
    class_9139<ByteBuf, Long> field_48551 = new class_9139<>() {
        @Override public Long decode(ByteBuf buf) { return class_2540.readVarLong(buf); }
        @Override public void encode(ByteBuf buf, Long value) { class_2540.writeVarLong(buf, value); }
    };

    /** string(maxLength) */
    static class_9139<ByteBuf, String> method_56364(int maxLength) {
        return new class_9139<>() {
            @Override public String decode(ByteBuf buf) { return class_2540.readString(buf, maxLength); }
            @Override public void encode(ByteBuf buf, String value) { class_2540.writeString(buf, value, maxLength); }
        };
    }

    /** toList() */
    static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> new class_9139<>() {
            @Override public List<V> decode(B buf) {
                int size = class_2540.readVarInt(buf);
                List<V> list = new ArrayList<>(Math.min(size, 65536));
                for (int i = 0; i < size; i++) list.add(codec.decode(buf));
                return list;
            }
            @Override public void encode(B buf, List<V> value) {
                class_2540.writeVarInt(buf, value.size());
                for (V v : value) codec.encode(buf, v);
            }
        };
    }
}
