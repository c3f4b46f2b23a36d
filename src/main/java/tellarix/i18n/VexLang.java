/*
 * The mod's language codes: a game language code such as en_us becomes the mod's en, and callIn
 * runs a piece of text-building code with that language set for the current thread.
 */
package tellarix.i18n;

import java.util.Locale;
import java.util.function.Supplier;

public final class VexLang {
    /** The language text is built in on this thread; English when none was set. */
    private static final ThreadLocal<String> CURRENT = ThreadLocal.withInitial(() -> "en");

    private VexLang() {
    }

    /** The game's code (en_us, de_de, pt_br) to the mod's (en, de, pt); blank gives en. */
    public static String fromClient(String mcLanguageCode) {
        if (mcLanguageCode == null || mcLanguageCode.isBlank()) return "en";
        String code = mcLanguageCode.trim().toLowerCase(Locale.ROOT);
        int cut = code.indexOf('_');
        return cut > 0 ? code.substring(0, cut) : code;
    }

    /** Runs body with lang as this thread's language, then puts the previous one back. */
    public static <T> T callIn(String lang, Supplier<T> body) {
        String before = CURRENT.get();
        CURRENT.set(lang == null ? "en" : lang);
        try {
            return body.get();
        } finally {
            CURRENT.set(before);
        }
    }
}
