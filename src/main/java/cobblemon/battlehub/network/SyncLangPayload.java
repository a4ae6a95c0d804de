package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Sincroniza arquivos lang JSON do servidor para o cliente.
 *
 * Cada campo de lang contém o JSON completo do arquivo lang correspondente.
 * O campo guiTheme contém o nome do tema.
 */
public record SyncLangPayload(
    String guiLangJson,
    String tournamentLangJson,
    String mainLangJson,
    String battleLangJson,
    String guiTheme            // nome do tema
) implements class_8710 {

    public static final class_8710.class_9154<SyncLangPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "sync_lang"));

    /**
     * Each lang JSON is capped at 262144 in its codec, because a whole lang file may exceed the
     * limit applied to guiTheme.
     */
    public static final class_9139<class_9129, SyncLangPayload> CODEC =
        class_9139.method_56906(
            class_9135.method_56364(262144), SyncLangPayload::guiLangJson,
            class_9135.method_56364(262144), SyncLangPayload::tournamentLangJson,
            class_9135.method_56364(262144), SyncLangPayload::mainLangJson,
            class_9135.method_56364(262144), SyncLangPayload::battleLangJson,
            class_9135.field_48554,          SyncLangPayload::guiTheme,
            SyncLangPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
