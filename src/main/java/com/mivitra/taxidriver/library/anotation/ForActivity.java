/*
 * javax.inject qualifier, retained at runtime, telling apart injected bindings of one type.
 */
package com.mivitra.taxidriver.library.anotation;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Qualifier
@Retention(RUNTIME)
public @interface ForActivity {
}
