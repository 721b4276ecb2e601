// Stand-in for Confluence: no part of the plug-in.
// Where Bandana values are kept: globally or for a space.
package com.atlassian.bandana;

public interface BandanaContext {
}
