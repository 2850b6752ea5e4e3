/*
 * Turns JSON string values into Date objects for Gson, choosing one of three patterns by the
 * string's shape; non-string values and strings that fail to parse yield null.
 */
package com.velredex.android.networking.converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GsonDateConverter implements JsonDeserializer<Date>
{
	private static final String DATE_FORMAT_LONG = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	private static final String DATE_FORMAT_TZ = "yyyy-MM-dd'T'HH:mm:ssZ";

	private static final String DATE_FORMAT_SHORT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public synchronized Date deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context )
	{
		if( json.isJsonPrimitive( ) && json.getAsJsonPrimitive( ).isString( ) )
		{
			String dateString = json.getAsJsonPrimitive( ).getAsString( );

			String dateFormatString;

			// A 'T' together with a '.' selects the millisecond pattern; a 'T' alone selects the
			// seconds pattern with a numeric zone offset; anything else selects the
			// space-separated pattern with no zone.
			if( dateString.contains( "T" ) )
			{
				if(dateString.contains("."))
					dateFormatString = DATE_FORMAT_LONG;
				else
				    dateFormatString = DATE_FORMAT_TZ;
			}
			else
			{
				dateFormatString = DATE_FORMAT_SHORT;
			}

			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat( dateFormatString, Locale.US );
				// Only the short pattern carries no offset, so its values are read as GMT; the
				// other two take their zone from the string.
				if(dateFormatString.equals(DATE_FORMAT_SHORT))
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

				return sdf.parse( json.getAsString( ) );
			}
			catch( ParseException e )
			{
				// Parse errors are printed and the method falls through to return null, so a bad
				// value leaves the field null instead of throwing.
				e.printStackTrace( );

			}
		}
		return null;
	}

}
