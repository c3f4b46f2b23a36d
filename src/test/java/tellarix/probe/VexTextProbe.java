package tellarix.probe;

import org.spongepowered.asm.mixin.Mixin;

/** An empty mixin aimed at a TellaRix class, for the mod-warning test's mod that ships a Mixin config. */
@Mixin(targets = "tellarix.i18n.VexText")
public class VexTextProbe {
}
