package com.meltelin.WebHttp;

/**
 *
 * ISingleton {@link ISingleton} marker interface.
 *
 */
public interface ISingleton
{

}
