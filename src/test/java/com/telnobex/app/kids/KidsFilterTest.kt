/*
 * Checks that KidsFilter blocks listed terms and their inflected or spaced forms in either the
 * title or the channel name, while words that merely contain a term pass.
 */
package com.telnobex.app.kids

import org.junit.*
import org.junit.Assert.*

class KidsFilterTest {
    @Test
    fun blocksListedTermsAndTheirFormsInTitleOrChannelButNotInsideOtherWords() {
        listOf("Sex Ed" to null, "NSFW clip" to null, "pornography" to null, "18+ only" to null, "Rated 18 +" to null,
            "strip tease" to null, "Striptease" to null, "adults only" to null, "Eroticism" to null, "fine" to "OnlyFans star")
            .forEach { (title, channel) -> assertFalse("$title/$channel", KidsFilter.isAllowed(title, channel)) }
        // Sussex, Essex, sexton and Heroic hold a listed string inside a longer word and pass, as
        // do a null title and a null channel.
        listOf("Sussex walks" to "Essex", "sexton bell" to null, "Heroic deeds" to "Boobooks", "Hot dog" to null, null to null)
            .forEach { (title, channel) -> assertTrue("$title/$channel", KidsFilter.isAllowed(title, channel)) }
    }
}
