// Stand-in for NeoForge's SPI: a mod's id and version.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public record IModInfo(String getModId, ArtifactVersion getVersion) {
}
