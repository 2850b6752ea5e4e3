/*
 * Holds the event types posted on the RxBus, including AuthorizationError.
 */
package com.velredex.android.networking;

public class RxBusEvent
{
	public static class AuthorizationError extends com.velredex.android.Activities.UnauthorizedApp
	{
	}
}
