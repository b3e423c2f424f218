package com.android.vending.a;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for IMarketBillingService, the Market in-app billing service interface (v1).
 */
public interface a_2 {
    /** sendBillingRequest */
    Bundle a(Bundle request) throws RemoteException;
}
