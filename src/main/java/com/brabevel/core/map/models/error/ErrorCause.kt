package com.brabevel.core.map.models.error

/**
 * What went wrong; the second part of an error code. Each "%s" of the message is a placeholder,
 * filled in order by [getMessageWithPlaceholder].
 */
enum class ErrorCause(val errorCode: Int, private val message: String) {
    GivenBuildingNull(1, "Given building is null"),
    GivenSiteNull(2, "Given site is null"),
    CouldntCreateSiteBounds(3, "Couldn't create bounds for site %s"),
    CouldntCreateBuildingBounds(4, "Couldn't create bounds for the building of level %s"),
    MaplibreCameraError(5, "Map camera couldn't be moved"),
    SiteContentNotLoaded(6, "Couldn't load the %s of site %s: %s");

    /**
     * The message with its placeholders filled by [args] in order; placeholders without an
     * argument stay as they are.
     */
    fun getMessageWithPlaceholder(args: Array<out Any?>): String =
        args.fold(message) { text, arg -> text.replaceFirst("%s", arg.toString()) }
}
