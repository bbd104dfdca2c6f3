// The Youzan IM SDK's connection-state listener, under the name Channel and CommandCenter use: the
// same interface as ConnectStateListener beside it.
package com.youzan.mobile.zanim.network

typealias OnConnectStateChangedListener = ConnectStateListener
