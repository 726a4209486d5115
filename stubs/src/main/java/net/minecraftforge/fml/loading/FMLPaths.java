// Stand-in for Forge's FMLPaths. The config folder is a setting: the system property
// "forge.configDir", by default "run/config" under the working directory.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() { return Path.of(System.getProperty("forge.configDir", "run/config")).toAbsolutePath(); }
}
