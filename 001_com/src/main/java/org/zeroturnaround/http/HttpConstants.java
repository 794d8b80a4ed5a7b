package org.zeroturnaround.http;

/**
 * Constants shared by the HTTP providers; none are defined at present.
 */
public interface HttpConstants {
}
