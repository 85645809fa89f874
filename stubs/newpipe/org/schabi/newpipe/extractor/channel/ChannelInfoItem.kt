// Stand-in for org.schabi.newpipe.extractor.channel.ChannelInfoItem (a channel in search results).
package org.schabi.newpipe.extractor.channel

import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem

/**
 * Holds one channel search result, fixed at construction, unlike NewPipe's class, which takes a
 * service id and fills these fields through setters.
 */
class ChannelInfoItem(
    name: String?,
    url: String?,
    thumbnails: List<Image>,
    val subscriberCount: Long,
    val isVerified: Boolean,
    val description: String?,
    val streamCount: Long,
) : InfoItem(name, url, thumbnails)
