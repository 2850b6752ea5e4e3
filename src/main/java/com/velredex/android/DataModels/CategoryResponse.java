/*
 * Specialises ListResponse to Category items so responses bind concretely.
 */
package com.velredex.android.DataModels;

import com.velredex.android.api.base.ListResponse;

public class CategoryResponse extends ListResponse<Category> {
}
