// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PublicApi {
}
