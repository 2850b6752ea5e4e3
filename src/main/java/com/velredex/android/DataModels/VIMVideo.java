/*
 * Declares an empty type with no fields, methods or Jackson mapping.
 */
package com.velredex.android.DataModels;

public class VIMVideo {

}
