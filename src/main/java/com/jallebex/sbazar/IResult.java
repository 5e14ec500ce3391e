/*
 * Callbacks that VolleyService makes, each carrying the id its request was posted with.
 */
package com.jallebex.sbazar;

import com.android.volley.VolleyError;

public interface IResult {
    void notifySuccess(int requestId, String response);

    void notifyError(int requestId, VolleyError error);
}
