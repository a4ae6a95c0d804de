/* Stand-in for Fabric API's payload type registry implementation: one per direction, holding the
   codec registered for each payload id. */
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistryImpl<B extends ByteBuf> implements PayloadTypeRegistry<B> {
    public static final PayloadTypeRegistryImpl<class_9129> PLAY_S2C = new PayloadTypeRegistryImpl<>("play S2C");
    public static final PayloadTypeRegistryImpl<class_9129> PLAY_C2S = new PayloadTypeRegistryImpl<>("play C2S");

    private final String name;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistryImpl(String name) {
        this.name = name;
    }

    @Override
    public <T extends class_8710> Object register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (id == null || codec == null) throw new NullPointerException("id and codec must not be null");
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException(String.format("Packet type %s is already registered!", id));
        }
        // Returns the codec itself, where Fabric API's register returns a
        // CustomPayload.TypeAndCodec pairing the id with the codec.
        return codec;
    }

    /** The codec registered for an id, or null. */
    public class_9139<? super B, ? extends class_8710> get(class_2960 id) {
        return codecs.get(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
