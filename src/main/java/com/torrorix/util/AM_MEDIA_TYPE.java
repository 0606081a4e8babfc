package com.torrorix.util;

/**
 * Media type of a grabber's source. Only MediaGrabber's m_mediaType field names it; it carries no
 * data.
 */
public class AM_MEDIA_TYPE {
}
