// Stand-in for org.schabi.newpipe.extractor.exceptions (NewPipe Extractor's exception types).
// Only the types TelnoBex catches or the stand-in throws.
package org.schabi.newpipe.extractor.exceptions

/** Base of the extractor's own failures (not an IOException, as in the library). */
open class ExtractionException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** The site asked for a challenge (TelnoBex's downloader raises it on HTTP 429). */
class ReCaptchaException(message: String, val url: String) : ExtractionException(message)

/** The requested item does not exist on the site. */
class ContentNotAvailableException(message: String) : ExtractionException(message)

/** The site's reply could not be understood. */
class ParsingException(message: String, cause: Throwable? = null) : ExtractionException(message, cause)
