/*
 * Builds fixed call sequences on ApmRecorder. Each timed call passes -2, so it is stamped with the
 * time it runs. reportPosition attaches tags first and then hands off to reportByMode, which picks
 * the short or the full sequence.
 */
package com.zaltatro.apmlib.apm;

public class ApmReporter {
	/**
	 * Sets the flag to false, then records end, view-loading start and end, and request and
	 * response, each stamped when its call runs.
	 */
	public static void reportAll(ApmDataEnum apmDataEnum){
		ApmRecorder.getInstance().recordSuccess(apmDataEnum, false);
		ApmRecorder.getInstance().recordEnd(apmDataEnum, -2);
		ApmRecorder.getInstance().recordStartLoadViews(apmDataEnum, -2);
		ApmRecorder.getInstance().recordEndLoadViews(apmDataEnum, -2);
		ApmRecorder.getInstance().recordRequest(apmDataEnum, -2);
		ApmRecorder.getInstance().recordResponse(apmDataEnum, -2);
	}

	/**
	 * The short sequence: only the false flag and the end time.
	 */
	public static void reportBasic(ApmDataEnum apmDataEnum){
		ApmRecorder.getInstance().recordSuccess(apmDataEnum, false);
		ApmRecorder.getInstance().recordEnd(apmDataEnum, -2);
	}

	public static void reportPosition(ApmDataEnum apmDataEnum,String position,int tranType,boolean useSimpleFlow){
		// Only this entry checks for null. reportAll and reportBasic pass their argument on
		// unchecked.
		if (apmDataEnum == null){
			return;
		}
		ApmRecorder.getInstance().recordTag(apmDataEnum,"te","E1");
		ApmRecorder.getInstance().recordTag(apmDataEnum,"position",position);
		// Maps tranType to an "fs" tag. For example, 1000011 and 1000180 both give "4", 10 gives
		// "10", and any unlisted value gives "8".
		if (tranType==1000005){
			ApmRecorder.getInstance().recordTag(apmDataEnum,"fs","2");
		}else if (tranType==1000006) {
			ApmRecorder.getInstance().recordTag(apmDataEnum,"fs","3");
		}else if (tranType==1000011 || tranType==1000180) {
			ApmRecorder.getInstance().recordTag(apmDataEnum,"fs","4");
		}else if (tranType==1000001) {
			ApmRecorder.getInstance().recordTag(apmDataEnum, "fs", "5");
		}else if (tranType==1000170) {
			ApmRecorder.getInstance().recordTag(apmDataEnum,"fs","6");
		}else if (tranType==1000032) {
			ApmRecorder.getInstance().recordTag(apmDataEnum,"fs","9");
		}else if (tranType==10) {
			ApmRecorder.getInstance().recordTag(apmDataEnum,"fs","10");
		}else{
			ApmRecorder.getInstance().recordTag(apmDataEnum,"fs","8");
		}
		reportByMode(apmDataEnum, useSimpleFlow);
	}

	public static void reportByMode(ApmDataEnum apmDataEnum, boolean flag) {
		if (flag) {
			reportBasic(apmDataEnum);
		} else {
			reportAll(apmDataEnum);
		}
	}
}
