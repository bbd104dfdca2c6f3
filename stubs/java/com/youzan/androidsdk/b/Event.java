// Stand-in for the Youzan shop SDK: the type of the events a shop page sends to the app.
package com.youzan.androidsdk.b;

public abstract class Event {
}
