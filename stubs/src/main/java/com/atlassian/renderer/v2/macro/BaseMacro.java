// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.renderer.v2.macro;

public abstract class BaseMacro {
}
