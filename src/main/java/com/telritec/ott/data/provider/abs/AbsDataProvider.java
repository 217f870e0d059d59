/*
 * Base for one-shot operations: getData takes an untyped parameter and returns one typed result.
 */
package com.telritec.ott.data.provider.abs;

import com.telritec.ott.data.provider.exception.ProviderException;

/** One portal operation. */
public abstract class AbsDataProvider<T> {

    public abstract T getData(Object param) throws ProviderException;
}
