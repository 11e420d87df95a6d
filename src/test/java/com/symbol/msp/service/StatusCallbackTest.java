package com.symbol.msp.service;

import static org.junit.Assert.assertEquals;

import com.symbol.msp.MspHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusCallbackTest {
	@Test
	public void registeredCallbackReceivesResendsAndStopsAfterUnregister() throws Exception {
		IMspService service = MspHost.startService();
		List<String> seen = new ArrayList<>();
		ICallback cb = new ICallback.Stub() {
			public void statusUpdate(int event, String text, String text2, long number) {
				seen.add(event + ":" + text + ":" + number);
			}
		};
		service.registerStatusCallback(cb);
		service.mspUpdateStatus(5, "pkg", 7);
		service.mspResendLastStatus();
		service.mspResetLastStatus();
		service.mspResendLastStatus();
		service.unregisterStatusCallback(cb);
		service.mspUpdateStatus(6, "gone", 0);
		assertEquals(List.of("5:pkg:7", "5:pkg:7"), seen);
	}
}
