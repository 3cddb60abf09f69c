/*
 * A started service with no binding support, because onBind returns null.
 */
package com.Garlevio.ischool;

import android.content.Intent;
import android.os.IBinder;

public class Service extends android.app.Service {
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }
}
