package tv.melsadex.adapter.smart

/**
 * The server parameters the Smart mediation hands to the adapter: `pid` optionally followed by
 * `;melsadexAdSettingsKey=` and the encoded MelsadexMediationSettings (the form AdSlotViewManager
 * writes into its target). [pid] is the pid, [settings] the encoded settings; each is null when
 * absent.
 */
class SmartServerParamaters(val pid: String?, val settings: String?) {

    companion object {
        private const val SETTINGS_KEY = "melsadexAdSettingsKey="

        /**
         * Throws IllegalArgumentException on a part after the pid that is not the settings.
         */
        fun parse(serverParameters: String): SmartServerParamaters {
            val parts = serverParameters.split(";")
            val pid = parts[0].trim().ifEmpty { null }
            var settings: String? = null
            for (part in parts.drop(1)) {
                require(part.startsWith(SETTINGS_KEY)) { "Unreadable server parameter: $part" }
                settings = part.removePrefix(SETTINGS_KEY).ifEmpty { null }
            }
            return SmartServerParamaters(pid, settings)
        }
    }
}
