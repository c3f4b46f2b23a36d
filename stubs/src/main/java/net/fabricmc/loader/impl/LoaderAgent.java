// Plain stand-in for the Fabric loader's start, written for this project; not the real thing.
package net.fabricmc.loader.impl;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

/**
 * The -javaagent that stands for Fabric's loader: it starts Mixin with this loader's service,
 * adds every mixin config the mods' fabric.mod.json files name, and passes each class the JVM
 * loads through the Mixin transformer. A mixin that fails to apply stops the JVM.
 */
public final class LoaderAgent {
    /** Packages of the JDK and of the loader's own libraries; never mixin targets. */
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "com/llamalad7/", "org/objectweb/asm/", "com/google/", "org/slf4j/", "net/fabricmc/loader/",
            "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/"};

    private LoaderAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        IMixinTransformer transformer = service.createTransformer();
        MixinExtrasBootstrap.init();
        for (String[] config : FabricLoaderImpl.INSTANCE.mixinConfigs()) {
            Mixins.addConfiguration(config[0]);
            for (Config c : Mixins.getConfigs()) {
                if (c.getName().equals(config[0])) c.getConfig().decorate("fabric-modId", config[1]);
            }
        }
        service.enterDefaultPhase();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (className == null || loader == null || skipped(className)) return null;
                try {
                    byte[] out = transformer.transformClassBytes(className.replace('/', '.'),
                            className.replace('/', '.'), bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM would drop this error and load the class unpatched; stop instead.
                    System.err.println("[loader] A mixin could not be applied to " + className + "; stopping.");
                    t.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }

    private static boolean skipped(String className) {
        for (String prefix : SKIP) if (className.startsWith(prefix)) return true;
        return false;
    }
}
