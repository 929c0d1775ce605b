/*
 * Points a DorlaLor at a temporary file through hostsPath and writes that file twice. First it
 * holds localhost plus a commented-out ad mapping, which must give false. Then a live mapping is
 * appended, which must report METHOD_HOSTS with the matched host.
 */
package com.DorlaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hosts-file branch of the ad-block check: a mapped ad host counts, a comment does not. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest
{
	@Test
	public void hostsMappingCountsCommentDoesNot() throws Exception
	{
		File hosts = File.createTempFile("hosts", null);
		DorlaLor dl = new DorlaLor(RuntimeEnvironment.getApplication());
		dl.hostsPath = hosts.getPath();
		DorlaLor.Info info = new DorlaLor.Info();
		try (FileWriter w = new FileWriter(hosts))
		{
			w.write("127.0.0.1 localhost\n# 127.0.0.1 my.mobfox.com\n");
		}
		assertFalse(dl.detectAdBlockers(info));

		// Append mode keeps the first two lines, so the true result comes from the third line
		// alone.
		try (FileWriter w = new FileWriter(hosts, true))
		{
			w.write("127.0.0.1 my.mobfox.com\n");
		}
		assertTrue(dl.detectAdBlockers(info));
		assertEquals(DorlaLor.METHOD_HOSTS, info.method);
		assertEquals("my.mobfox.com", info.details2);
	}
}
