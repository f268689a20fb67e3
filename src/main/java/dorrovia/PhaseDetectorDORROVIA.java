package dorrovia;

import java.io.BufferedReader;
import java.io.FileReader;

import weka.classifiers.Evaluation;
import weka.classifiers.trees.J48;
import weka.clusterers.HierarchicalClusterer;
import weka.core.Instances;
import weka.core.SelectedTag;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Remove;

/**
 * Phase detection on a data sample.
 * 
 * Evaluate three techniques:
 * - Classification of single activities
 * - Classification with a local context of previous activities
 * - Clustering + Classification
 * 
 */
public class PhaseDetectorDORROVIA {

	public static final int NB_CLUSTERS = 2;
	public static final int NB_PHASES = 5;

	public static void main(String[] args) throws Exception {

		if (args.length == 0 || args[0] == null || args[0].equals("")) {
			System.out.println("usage: provide a data ample as input.");
			System.exit(-1);
		}

		BufferedReader reader = new BufferedReader(new FileReader(args[0]));
		Instances dataset = new Instances(reader);
		reader.close();

		// The last attribute is taken as the phase label.
		dataset.setClassIndex(dataset.numAttributes() - 1);

		System.out.println("#Single activity:");
		phasePredictionSingleActivity(dataset);

		System.out.println();

		System.out.println("#Local-context:");
		phasePredictionLocalContext(dataset, 3);

		System.out.println();

		System.out.println("#With clustering:");
		phasePredictionClustering(dataset);

		System.out.println();

	}

	/**
	 * This method carries out the classification of each activity on its
	 * own.
	 * 
	 * @param dataset
	 * @throws Exception
	 */
	public static void phasePredictionSingleActivity(Instances dataset)
			throws Exception {

		J48 tree = new J48();

		tree.buildClassifier(dataset);

		Evaluation eval = new Evaluation(dataset);
		// The tree is scored on the same data it was trained on.
		eval.evaluateModel(tree, dataset);

		System.out.println(tree.toSummaryString());
		System.out.println(eval.toSummaryString());

	}

	/**
	 * This method carries out the classification using a vote over the
	 * previous activities in a time window.
	 * 
	 * @param dataset
	 * @param timeWindow
	 * @throws Exception
	 */
	public static void phasePredictionLocalContext(Instances dataset,
			int timeWindow) throws Exception {

		double[] predictions = new double[dataset.numInstances()];

		// Build a decision tree classifier
		J48 tree = new J48();
		tree.buildClassifier(dataset);

		int correct = 0;

		for (int i = 0; i < predictions.length; i++) {

			if (i >= timeWindow) { // except the first ones

				// One slot per phase, so the class attribute must have at most NB_PHASES values
				// for pdf[l] to fit.
				double[] vote = new double[NB_PHASES];

				// voting system
				for (int j = 1; j <= timeWindow; j++) {
					// The vote sums the class distributions of the timeWindow instances before i;
					// instance i itself does not vote.
					double[] pdf = tree.distributionForInstance(dataset
							.instance(i - j));
					for (int l = 0; l < pdf.length; l++) {
						vote[l] += pdf[l];
					}
				}

				// maj
				for (int j = 0; j < vote.length; j++) {
					// Ties go to the higher phase index.
					if (vote[j] >= vote[(int) predictions[i]]) {
						predictions[i] = j;
					}
				}

				if (predictions[i] == dataset.instance(i).classValue())
					correct++;

			}
		}

		// Only the instances after the first timeWindow ones are scored.
		System.out.println("Correctly Classified Instances : "
				+ ((double) correct) / (dataset.numInstances() - timeWindow));

	}

	/**
	 * This method uses an unsupervised technique to first build two clusters
	 * of activities, without including the class attribute. Then, it applies
	 * the single-activity and the local-context technique to each cluster.
	 * 
	 * @param dataset
	 * @throws Exception
	 */
	public static void phasePredictionClustering(Instances dataset)
			throws Exception {

		// Cluster without the class attribute

		Remove filter = new Remove();
		// Remove takes 1-based indices, so class index 4 becomes "5".
		filter.setAttributeIndices("" + (dataset.classIndex() + 1));
		filter.setInputFormat(dataset);
		Instances dataClusterer = Filter.useFilter(dataset, filter);

		HierarchicalClusterer hc = new HierarchicalClusterer();
		hc.setNumClusters(NB_CLUSTERS);
		// Picks the link type by its tag id in TAGS_LINK_TYPE.
		hc.setLinkType(new SelectedTag(3,
				HierarchicalClusterer.TAGS_LINK_TYPE));
		hc.buildClusterer(dataClusterer);

		// split the instances by cluster
		Instances clusterOne = new Instances(dataset, 0);
		Instances clusterTwo = new Instances(dataset, 0);

		for (int i = 0; i < dataset.numInstances(); i++) {
			// Rows of dataClusterer line up with dataset, because the filter only drops a column
			// and keeps instance order.
			int cluster = hc.clusterInstance(dataClusterer.instance(i));

			// Any cluster id other than 0 goes to the second group, which only holds with
			// NB_CLUSTERS at 2.
			if (cluster == 0) {
				clusterOne.add(dataset.instance(i));
			} else {
				clusterTwo.add(dataset.instance(i));
			}

		}

		System.out.println("#Cluster 1 Single Activity :");
		phasePredictionSingleActivity(clusterOne);

		System.out.println("#Cluster 2 Single Activity :");
		phasePredictionSingleActivity(clusterTwo);

		System.out.println();

		System.out.println("#Cluster 1 Local Context :");
		phasePredictionLocalContext(clusterOne, 3);

		System.out.println();

		System.out.println("#Cluster 2 Local Context :");
		phasePredictionLocalContext(clusterTwo, 3);

	}

}
