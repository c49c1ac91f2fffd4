/** Stand-in for the push SDK's FrontiaApplication: the base Application class the SDK expects. */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
