package dorrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weka.core.Instances;

/**
 * Runs the phase detector and reads what it prints.
 */
public class PhaseDetectorDORROVIATest {

	/**
	 * Each test gets a fresh instance, so this still holds the real console from before
	 * captureOutput swaps it.
	 */
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void captureOutput() {
		// Autoflush pushes every println into the buffer before the assertions read it.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(console);
	}

	/**
	 * The whole program on the data sample: the three sections in order, and
	 * the two clusters together hold every activity of the sample.
	 */
	@Test
	public void mainPrintsAllTechniquesOnSample() throws Exception {
		PhaseDetectorDORROVIA.main(new String[] { "data/sample.arff" });
		String out = printed.toString();

		int single = out.indexOf("#Single activity:");
		int local = out.indexOf("#Local-context:");
		int clustering = out.indexOf("#With clustering:");
		assertTrue(out, single >= 0 && single < local && local < clustering);
		assertTrue(out, out.contains("#Cluster 1 Single Activity :"));
		assertTrue(out, out.contains("#Cluster 2 Single Activity :"));
		assertTrue(out, out.contains("#Cluster 1 Local Context :"));
		assertTrue(out, out.contains("#Cluster 2 Local Context :"));

		List<Integer> totals = new ArrayList<Integer>();
		Matcher m = Pattern.compile("Total Number of Instances\\s+(\\d+)")
				.matcher(out);
		while (m.find()) {
			totals.add(Integer.parseInt(m.group(1)));
		}
		assertEquals(out, 3, totals.size());
		// The first summary covers the whole sample; the two after it are the clusters, which must
		// split it without loss or overlap.
		assertEquals(totals.get(0).intValue(), totals.get(1) + totals.get(2));
	}

	/**
	 * The vote over the previous activities on a hand-made sequence, scored
	 * against the true phases.
	 * 
	 * J48 builds the leaves x <= 4 a, x <= 7 b, else c (c,c,b: 1/3 b, 2/3 c),
	 * so it guesses the last activity, a b, as c. With a window of 3,
	 * instances 3 to 9 are scored: 3: a,a,a -> a, right; 4: a,a,a -> a, is b;
	 * 5: a,a,b -> a, is b; 6: a,b,b -> b, is c; 7: b,b,c -> b, right;
	 * 8: b,c,b -> b, is c; 9: c,b,c -> b (5/3 against 4/3), right. 3 of 7.
	 */
	@Test
	public void localContextVotesForMajorityOfPreviousActivities()
			throws Exception {
		// Row order is the activity sequence the window reads, so the unsorted 9,c before 7,b
		// matters.
		Instances dataset = new Instances(new StringReader(
				"@relation sequence\n"
						+ "@attribute x numeric\n"
						+ "@attribute phase {a,b,c}\n"
						+ "@data\n"
						+ "1,a\n2,a\n3,a\n4,a\n5,b\n6,b\n9,c\n7,b\n10,c\n11,b\n"));
		dataset.setClassIndex(dataset.numAttributes() - 1);

		PhaseDetectorDORROVIA.phasePredictionLocalContext(dataset, 3);

		// Any other printed line breaks this exact match.
		assertEquals("Correctly Classified Instances : " + 3.0 / 7,
				printed.toString().trim());
	}

}
