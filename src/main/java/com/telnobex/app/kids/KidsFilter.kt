/*
 * Decides whether a video may be shown in Kids Mode by searching its title and uploader name for
 * any term in one case-insensitive block-list pattern.
 */
package com.telnobex.app.kids

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Client-side safety filter for "Kids Mode": a conservative keyword
 * block-list applied to video title + uploader. It intentionally errs on
 * the side of blocking: a false positive means a video isn't shown, which
 * is a much safer failure mode for a kid-facing view than a false negative.
 *
 * Not a substitute for a real backend rating — a determined bypass (odd
 * spelling, new slang) would slip through.
 */
object KidsFilter {

    private val blocked = Regex(
        buildString {
            // All terms sit in one group that starts at a word boundary and may not run on into a
            // word character, so a term matches only at word edges: "sex" matches "Sex Ed" but not
            // "Sussex", and "18+" matches "18+ only". Terms ending in \w* also match longer words
            // that start with them.
            append("\\b(")
            append("porn\\w*|xxx|nsfw|nude|nudes|naked|sex|sexy|sexual|erotic\\w*|onlyfans|")
            append("hentai|lingerie|bikini|stripper|strip\\s?tease|")
            append("18\\s?\\+|adults?\\s?only|uncensored|gore|beheading|suicide|")
            append("cocaine|heroin|hot\\s?scenes?|bed\\s?scenes?|kissing\\s?scenes?|")
            append("boobs?")
            append(")(?!\\w)")
        },
        RegexOption.IGNORE_CASE,
    )

    /** True if neither the title nor the channel/uploader name contains a blocked term. */
    fun isAllowed(title: String?, channel: String?): Boolean {
        // A null title or channel is simply skipped, so isAllowed(null, null) returns true.
        if (title != null && blocked.containsMatchIn(title)) return false
        if (channel != null && blocked.containsMatchIn(channel)) return false
        return true
    }
}
