package com.sellaren.ips.internal.obfuscated

import java.io.File
import java.io.IOException

/**
 * The map files kept in [dir]: per map key and file type the file itself and, beside it, its
 * version id.
 */
class MapFiles(private val dir: File) {
    enum class FileType(val extension: String) {
        SLNR("slnr")
    }

    fun mapFile(mapKey: String, type: FileType) = File(dir, "${fileName(mapKey)}.${type.extension}")

    private fun versionFile(mapKey: String, type: FileType) = File(dir, "${fileName(mapKey)}.${type.extension}.version")

    /**
     * @throws IOException when the map has no stored version.
     */
    fun readVersionId(mapKey: String, type: FileType): String = versionFile(mapKey, type).readText()

    fun readVersionIdOrNull(mapKey: String, type: FileType): String? =
        versionFile(mapKey, type).takeIf { it.isFile && mapFile(mapKey, type).isFile }?.readText()

    /**
     * Replaces the stored file and its version id; the file is complete before it is renamed into
     * place.
     */
    fun write(mapKey: String, type: FileType, content: ByteArray, versionId: String) {
        dir.mkdirs()
        val temp = File.createTempFile("download", ".tmp", dir)
        temp.writeBytes(content)
        if (!temp.renameTo(mapFile(mapKey, type))) throw IOException("cannot store the map file of $mapKey")
        versionFile(mapKey, type).writeText(versionId)
    }

    /** Map keys become file names with every character but letters, digits, '-' and '_' escaped. */
    private fun fileName(mapKey: String) =
        mapKey.map { if (it.isLetterOrDigit() || it == '-' || it == '_') "$it" else "%%%04x".format(it.code) }.joinToString("")
}
