// Stand-in for the tv.melsadex.sdk ad SDK's native-ad components: text, image (by url) and ad-choices (privacy page url).
package tv.melsadex.sdk.core.components

class TextComponent(val text: String)

class ImageComponent(val url: String)

class AdChoicesComponent(val url: String)
