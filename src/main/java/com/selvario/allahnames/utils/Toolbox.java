/*
 * Static helpers shared by the app's screens. The main path turns an audio playback position into
 * a name. getNameFromAudioPos picks one of three tables of start times with genIntervalsAudio and
 * maps the position to a 1-based number with namePosition. It then indexes the list from
 * genNamesData, which pairs each Arabic string with string resources numbered 1 to 99 and keeps
 * the result in a static cache. All of this rests on the Arabic array, each interval table and the
 * resource suffixes using the same order. The remaining helpers throttle interstitials, check
 * language codes, build ad requests and launch the privacy-policy and support-email intents.
 */
package com.selvario.allahnames.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selvario.allahnames.pojo.Name;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class Toolbox {

	/**
	 * Cache filled by genNamesData and shared by every caller. It stays null until a call with a
	 * non-null context.
	 */
	private static ArrayList<Name> names = null;
	
	/**
	 * Public and mutable. langSupported reads it on each call, so any change made at runtime
	 * alters what that method accepts.
	 */
	public static String[] LANGUAGES = {"en", "fr", "in", "de", "es", "it", "ru", "tr", "sq"};
	
	/** Interstitial can be presented at most every 5 min */
	public static boolean canPresentInterstitial(long timestamp) {
		// The comparison is strict, so a gap of exactly 300000 ms still returns false. A timestamp
		// of 0 (never shown) returns true for any real clock value.
		return (System.currentTimeMillis() - timestamp) > (5 /*minutes*/ * 60 * 1000);
	}
	
	public static boolean versionSupportArabic() {
		// Fixed to true, whatever the device's build version.
		return true;
	}
	
	/**
	 * A new array is built on every call. genNamesData reads indices 0 to 98, so the array must
	 * keep at least 99 entries in name order, and entry i belongs to name number i+1.
	 */
	public static String[] genArabicNames(){
		String[] arabicNames = 
			 new String []{
 			"\u0627\u0644\u0644\u0647",//Allah
			"\u0627\u0644\u0631\u062D\u0645\u0646",//Ar-Rahmaan
			"\u0627\u0644\u0631\u062D\u064A\u0645",//Ar-Raheem
			"\u0627\u0644\u0645\u0644\u0643",//Al-Malik
			"\u0627\u0644\u0642\u062F\u0648\u0633",//Al-Quddoos
			"\u0627\u0644\u0633\u0644\u0627\u0645",//As-Salaam
			"\u0627\u0644\u0645\u0624\u0645\u0646",//Al-Mu'min
			"\u0627\u0644\u0645\u0647\u064A\u0645\u0646",//Al-Muhaymin
			"\u0627\u0644\u0639\u0632\u064A\u0632" ,//Al-'Azeez
			"\u0627\u0644\u062C\u0628\u0627\u0631",//Al-Jabbar
			"\u0627\u0644\u0645\u062A\u0643\u0628\u0631",//Al-Mutakabbir
			"\u0627\u0644\u062E\u0627\u0644\u0642",//Al-Khaaliq
			"\u0627\u0644\u0628\u0627\u0631\u0626",//Al-Baari'
			"\u0627\u0644\u0645\u0635\u0648\u0631",//Al-Musawwir
			"\u0627\u0644\u063A\u0641\u0627\u0631",//Al-Ghaffaar
			"\u0627\u0644\u0642\u0647\u0627\u0631",//Al-Qahhaar
			"\u0627\u0644\u0648\u0647\u0627\u0628",//Al-Wahhaab
			"\u0627\u0644\u0631\u0632\u0627\u0642",//Ar-Razzaaq
			"\u0627\u0644\u0641\u062A\u0627\u062D",//Al-Fattaah
			"\u0627\u0644\u0639\u0644\u064A\u0645",//Al-'Aleem
			"\u0627\u0644\u0642\u0627\u0628\u0636",//Al-Qaabid
			"\u0627\u0644\u0628\u0627\u0633\u0637",//Al-Baasit
			"\u0627\u0644\u062E\u0627\u0641\u0636",//Al-Khaafid
			"\u0627\u0644\u0631\u0627\u0641\u0639",//Ar-Raafi'
			"\u0627\u0644\u0645\u0639\u0632",//Al-Mu'iz
			"\u0627\u0644\u0645\u0630\u0644",//Al-Muthill
			"\u0627\u0644\u0633\u0645\u064A\u0639",//As-Samee'
			"\u0627\u0644\u0628\u0635\u064A\u0631",//Al-Baseer
			"\u0627\u0644\u062D\u0643\u0645",//Al-Hakam
			"\u0627\u0644\u0639\u062F\u0644",//Al-'Adl
			"\u0627\u0644\u0644\u0637\u064A\u0641",//Al-Lateef
			"\u0627\u0644\u062E\u0628\u064A\u0631",//Al-Khabeer
			"\u0627\u0644\u062D\u0644\u064A\u0645",//Al-Haleem
			"\u0627\u0644\u0639\u0638\u064A\u0645",//Al-'Adheem
			"\u0627\u0644\u063A\u0641\u0648\u0631",//Al-Ghafoor
			"\u0627\u0644\u0634\u0643\u0648\u0631",//Ash-Shakoor
			"\u0627\u0644\u0639\u0644\u0649",//Al-'Aliyy
			"\u0627\u0644\u0643\u0628\u064A\u0631",//Al-Kabeer
			"\u0627\u0644\u062D\u0641\u064A\u0638",//Al-Hafeedh
			"\u0627\u0644\u0645\u0642\u064A\u062A",//Al-Muqeet
			"\u0627\u0644\u062D\u0633\u064A\u0628",//Al-Haseeb
			"\u0627\u0644\u062C\u0644\u064A\u0644",//Al-Jaleel
			"\u0627\u0644\u0643\u0631\u064A\u0645",//Al-Kareem
			"\u0627\u0644\u0631\u0642\u064A\u0628",//Ar-Raqeeb
			"\u0627\u0644\u0645\u062C\u064A\u0628",//Al-Mujeeb
			"\u0627\u0644\u0648\u0627\u0633\u0639",//Al-Waasi'
			"\u0627\u0644\u062D\u0643\u064A\u0645",//Al-Hakeem
			"\u0627\u0644\u0648\u062F\u0648\u062F",//Al-Wadood
			"\u0627\u0644\u0645\u062C\u064A\u062F",//Al-Majeed
			"\u0627\u0644\u0628\u0627\u0639\u062B",//Al-Baa'ith
			"\u0627\u0644\u0634\u0647\u064A\u062F",//Ash-Shaheed
			"\u0627\u0644\u062D\u0642",//Al-Haqq
			"\u0627\u0644\u0648\u0643\u064A\u0644",//Al-Wakeel
			"\u0627\u0644\u0642\u0648\u0649",//Al-Qawiyy
			"\u0627\u0644\u0645\u062A\u064A\u0646",//Al-Mateen
			"\u0627\u0644\u0648\u0644\u0649",//Al-Waliyy
			"\u0627\u0644\u062D\u0645\u064A\u062F",//Al-Hameed
			"\u0627\u0644\u0645\u062D\u0635\u0649",//Al-Muhsi
			"\u0627\u0644\u0645\u0628\u062F\u0626",//Al-Mubdi'
			"\u0627\u0644\u0645\u0639\u064A\u062F",//Al-Mu'eed
			"\u0627\u0644\u0645\u062D\u064A\u0649",//Al-Muhyi
			"\u0627\u0644\u0645\u0645\u064A\u062A",//Al-Mumeet
			"\u0627\u0644\u062D\u064A",//Al-Hayy
			"\u0627\u0644\u0642\u064A\u0648\u0645",//Al-Qayyoom
			"\u0627\u0644\u0648\u0627\u062C\u062F",//Al-Waajid
			"\u0627\u0644\u0645\u0627\u062C\u062F",//Al-Maajid
			"\u0627\u0644\u0648\u0627\u062D\u062F",//Al-Waahid
			"\u0627\u0644\u0635\u0645\u062F",//As-Samad
			"\u0627\u0644\u0642\u0627\u062F\u0631",//Al-Qaadir
			"\u0627\u0644\u0645\u0642\u062A\u062F\u0631",//Al-Muqtadir
			"\u0627\u0644\u0645\u0642\u062F\u0645",//Al-Muqaddim
			"\u0627\u0644\u0645\u0624\u062E\u0631",//Al-Mu'akhkhir
			"\u0627\u0644\u0623\u0648\u0644",//Al-Awwal
			"\u0627\u0644\u0623\u062E\u0631",//Al-Akhir
			"\u0627\u0644\u0638\u0627\u0647\u0631",//Az-Zaahir
			"\u0627\u0644\u0628\u0627\u0637\u0646",//Al-Baatin
			"\u0627\u0644\u0648\u0627\u0644\u064A",//Al-Waali
			"\u0627\u0644\u0645\u062A\u0639\u0627\u0644",//Al-Muta'aali
			"\u0627\u0644\u0628\u0631",//Al-Barr
			"\u0627\u0644\u062A\u0648\u0627\u0628",//At-Tawwaab
			"\u0627\u0644\u0645\u0646\u062A\u0642\u0645",//Al-Muntaqim
			"\u0627\u0644\u0639\u0641\u0648",//Al-'Afuww
			"\u0627\u0644\u0631\u0624\u0648\u0641",//Ar-Ra'oof
			"\u0645\u0627\u0644\u0643 \u0627\u0644\u0645\u0644\u0643",//مالك الملك
			"\u0630\u0648 \u0627\u0644\u062C\u0644\u0627\u0644 \u0648\u0627\u0644\u0625\u0643\u0631\u0627\u0645",//ذو الجلال والإكرام 
			"\u0627\u0644\u0645\u0642\u0633\u0637",//Al-Muqsit
			"\u0627\u0644\u062C\u0627\u0645\u0639",//Al-Jaami'
			"\u0627\u0644\u063A\u0646\u0649",//Al-Ghaniyy
			"\u0627\u0644\u0645\u063A\u0646\u0649",//Al-Mughni
			"\u0627\u0644\u0645\u0627\u0646\u0639",//Al-Maani'
			"\u0627\u0644\u0636\u0627\u0631",//Ad-Daar
			"\u0627\u0644\u0646\u0627\u0641\u0639",//An-Naafi'
			"\u0627\u0644\u0646\u0648\u0631",//An-Noor
			"\u0627\u0644\u0647\u0627\u062F\u0626",//Al-Haadi	
			"\u0627\u0644\u0628\u062F\u064A\u0639",//Al-Badee'
			"\u0627\u0644\u0628\u0627\u0642\u064A",//Al-Baaqi
			"\u0627\u0644\u0648\u0627\u0631\u062B",//Al-Waarith
			"\u0627\u0644\u0631\u0634\u064A\u062F",//Ar-Rasheed
			"\u0627\u0644\u0635\u0628\u0648\u0631",
			};

		return arabicNames;
	}
	
	/**
	 * Boundaries in milliseconds for the first recording, in ascending order. With namePosition,
	 * entry k is the point (less the 500 ms lead) from which name number k+1 is reported.
	 */
	public static double[] genIntervalsAudio1(){
		double namesIntervals[] = new double[] {
				0.0,
				11885.0,
				13826.0,
				15700.0,
				16823.0,
				18730.0,
				20603.0,
				21830.0,
				23430.0,
				25370.0,
				27346.0,
				29725.0,
				31194.0,
				32624.0,
				34123.0,
				35587.0,
				37256.0,
				38960.0,
				40627.0,
				42296.0,
				44169.0,
				45974.0,
				47608.0,
				49175.0,
				50740.0,
				51933.0,
				53193.0,
				54794.0,
				56326.0,
				57655.0,
				58404.0,
				60243.0,
				61843.0,
				63274.0,
				64738.0,
				66373.0,
				67905.0,
				69403.0,
				70936.0,
				72434.0,
				74171.0,
				76010.0,
				77815.0,
				79041.0,
				80812.0,
				82140.0,
				83706.0,
				84864.0,
				86192.0,
				88168.0,
				89359.0,
				91369.0,
				92561.0,
				94331.0,
				95728.0,
				97533.0,
				98895.0,
				101040.0,
				102096.0,
				103084.0,
				104650.0,
				105399.0,
				107272.0,
				108158.0,
				109690.0,
				111427.0,
				112993.0,
				114764.0,
				116024.0,
				117761.0,
				119770.0,
				120962.0,
				122869.0,
				124436.0,
				126990.0,
				128863.0,
				130566.0,
				131315.0,
				132507.0,
				133256.0,
				134857.0,
				136661.0,
				138228.0,
				140476.0,
				142859.0,
				146946.0,
				148478.0,
				150147.0,
				151407.0,
				152190.0,
				154472.0,
				155834.0,
				157333.0,
				159103.0,
				160500.0,
				162373.0,
				163939.0,
				165506.0,
				167685.0,
				300000.0
		};
		return namesIntervals;
	}

	
	/**
	 * Same layout as the first table, for the second recording. The integer literals are widened
	 * to double by the array type.
	 */
	public static double[] genIntervalsAudio2(){
		double namesIntervals[] = new double[] {
				0.0,
				3222,
				4872,
				6306,
				7378,
				8781,
				10181,
				11056,
				12431,
				13812,
				16490,
				18458,
				19705,
				21045,
				22174,
				23851,
				25024,
				26372,
				27642,
				29024,
				31854,
				33490,
				34819,
				36122,
				37455,
				38736,
				39451,
				40774,
				42215,
				43094,
				44177,
				45354,
				46941,
				48101,
				49604,
				50700,
				52042,
				53177,
				54188,
				55226,
				56681,
				57774,
				59156,
				60083,
				61510,
				62736,
				64094,
				65278,
				66160,
				67128,
				69410,
				72323,
				73434,
				74934,
				76122,
				77594,
				78800,
				80274,
				81149,
				82059,
				83642,
				84210,
				85476,
				86135,
				88240,
				89861,
				91003,
				92400,
				93670,
				94726,
				96087,
				97344,
				98840,
				99799,
				101535,
				103097,
				104378,
				105556,
				106837,
				107646,
				108646,
				110066,
				111094,
				112889,
				115003,
				119257,
				120340,
				121595,
				122688,
				123444,
				125198,
				127441,
				128747,
				129826,
				130899,
				132191,
				133274,
				134448,
				135764,
				200000.0		
		};
		return namesIntervals;
	}
	
	/**
	 * Table for the third recording, with round values. It is also returned for any recording
	 * index other than 1 or 2.
	 */
	public static double[] genIntervalsAudio3(){
		double namesIntervals[] = new double[]{
				0.00,
				4000d,
				5000d,
				7000d,
				8000d,
				9000d,
				11000d,
				12000d,
				13500d,
				14500d,
				16500d,
				18500d,
				20000d,
				21500d,
				22800d,
				24500d,
				26000d,
				27000d,
				29000d,
				30000d,
				31700d,
				33000d,
				34500d,
				36000d,
				37700d,
				39000d,
				39700d,
				41000d,
				42300d,
				43000d,
				44500d,
				45700d,
				47000d,
				48300d,
				49700d,
				51000d,
				52000d,
				53500d,
				54700d,
				56000d,
				57000d,
				58100d,
				59500d,
				60000d,
				62000d,
				63000d,
				65300d,
				66500d,
				67700d,
				69000d,
				71000d,
				72000d,
				73000d,
				75000d,
				76000d,
				78000d,
				79000d,
				81000d,
				82000d,
				83000d,
				84000d,
				85000d,
				86500d,
				87300d,
				89000d,
				90000d,
				92000d,
				93500d,
				94500d,
				96000d,
				97000d,
				98500d,
				100000d,
				101000d,
				103000d,
				104500d,
				106000d,
				107000d,
				109000d,
				110000d,
				111000d,
				113000d,
				114000d,
				115000d,
				117000d,
				121000d,
				122000d,
				124000d,
				125000d,
				126000d,
				128000d,
				130000d,
				131500d,
				132500d,
				134000d,
				135000d,
				137000d,
				138500d,
				140000d,
				200000.0		
		};
		return namesIntervals;
	}
	
	/**
	 * Values 1 and 2 pick their own tables. Every other value, including 0, 3 and negatives, falls
	 * back to the third table.
	 */
	public static double[] genIntervalsAudio(int iAudio){
		double[] intervals;
		switch(iAudio){
		case 1:
			intervals = genIntervalsAudio1();
			break;
		case 2:
			intervals = genIntervalsAudio2();
			break;
		default:
			intervals = genIntervalsAudio3();
		}
		return intervals;	
	}
	
	/**
	 * Worked example for recording 1 at 12000 ms. Boundaries 0 and 11885 (minus 500) are passed
	 * but 13826 is not, so namePosition returns 2 and the second Name in the list is returned.
	 */
	public static Name getNameFromAudioPos(Context context, int iAudio, long posMs){
		double namesIntervals[] = genIntervalsAudio(iAudio);
		// The 500 ms tolerance moves each boundary earlier. For example, 11400 ms already counts
		// as past 11885.
		int namePos = namePosition(posMs, 500, namesIntervals);
		// Passing true reuses the cached list once it exists. If the cache is still empty and
		// context is null, this returns null and the get below throws.
		ArrayList<Name> namesData = genNamesData(context, true);
		return namesData.get(namePos - 1); // position starts from 1, index starts from 0
	}
	
	/**
	 * Returns 1 plus the index of the last boundary in the leading run that timePosition exceeds
	 * by more than beg_end. The intervals must be ascending, because the scan stops at the first
	 * boundary not yet reached.
	 */
	public static int namePosition(double timePosition, double beg_end, double[] intervals){
		int i = 0;
		// Starting at 0 means any time at or before intervals[0] - beg_end, and an empty array,
		// still give position 1.
		int posName = 0;
		boolean bStop = false;
		
		while(i < intervals.length && bStop == false){
			// Every boundary passed so far moves posName forward. The first one not passed sets
			// bStop and ends the loop, so later entries are never checked.
			if (timePosition > intervals[i] - beg_end){ //approximation
				posName = i;
				i = i + 1;
			}else{
				bStop = true;
			}
		}
		posName = posName + 1; //index begins from 0, name positions begin from 1
		return posName;
	}
	
	/**
	 * With bConstantApp true, an existing cache is returned untouched. False always rebuilds from
	 * resources (given a context) and replaces the cache.
	 */
	public static ArrayList<Name> genNamesData(Context context, boolean bConstantApp){
		if (names != null && bConstantApp){
			return names;
		}
		ArrayList<Name> data = new ArrayList<Name>(99);

		String [] arabicNames = genArabicNames();
		// A null context is logged here and again in the else branch below. The method then
		// returns whatever the cache already holds, which may be null.
		if (context == null){
			 Log.e("", "context == null in Toolbox.genNamesData");
		}
		if (null != context){		
		  // Fixed at 99 names, matching the resource suffixes 1 to 99 and the first 99 Arabic
		  // entries.
		  for(int i=0; i<99;i++){
			// Resource names are built at runtime, e.g. transcript_1 for i = 0. getIdentifier
			// returns 0 for a missing name, and getString then throws Resources.NotFoundException,
			// which aborts the whole build.
			String transcription = context.getResources().getString
					(context.getResources().getIdentifier("transcript_" + (i+1), "string", context.getPackageName()));
			String translation = context.getResources().getString
					(context.getResources().getIdentifier("translation_" + (i+1), "string", context.getPackageName()));
			String explanation = context.getResources().getString
					(context.getResources().getIdentifier("explanation_" + (i+1), "string", context.getPackageName()));
			String reference = context.getResources().getString
					(context.getResources().getIdentifier("reference_" + (i+1), "string", context.getPackageName()));
			
			String arabicName = arabicNames[i];
			// The number passed is 1-based (i+1), while the list index stays i.
			// getNameFromAudioPos relies on this offset of one.
			Name itemData = new Name((i+1),arabicName, translation, transcription, explanation, reference);
			
			data.add(itemData);
			}
		// The cache is replaced only after all 99 entries are built, so a thrown lookup leaves the
		// previous cache in place.
		names = data;
		}else{
			Log.e("","Toolbox.java - genNamesData => context == null");
		}
		return names;
	}
	
	/**
	 * Exact, case-sensitive match: "en" is accepted, "EN" and "en_US" are not. A null lang throws
	 * NullPointerException on equals.
	 */
	public static boolean langSupported(String lang){
		for (int i = 0; i < LANGUAGES.length; ++i){
			if (lang.equals(LANGUAGES[i]))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Builds a new request on each call. Each hashed device ID is registered through the Mobile
	 * Ads builder, so those devices are served test ads instead of live ones.
	 */
	public static AdRequest getNewAdRequest(){
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
			.addTestDevice("7523194CBAF18145CECD23F92D420C4B")
			.addTestDevice("0B01D09832DC90F28AD3EF62705669E5")
		   	.addTestDevice("E6A2967404E0977E4BBB8A4EBB2DCC3A")
		   	.addTestDevice("E4CE2D92C60531AF85A3DE2BF7773CB6")
		   	.addTestDevice("53CC7834474ACD40ECC14E463CD3F65A")
		   	.addTestDevice("6F0A4969815660D686C1FCCDB9428C60")
		   	.addTestDevice("30FF6E8DA958CBC4C7BF868A73967919")
		   	.addTestDevice("CB0824EF83917CB9C6C8CC100C8BB24B")
		   	.build();
		
		return adRequest;
	}
	
	/**
	 * startActivity is called without a catch. If no app can view the page,
	 * ActivityNotFoundException reaches the caller.
	 */
	public static void openPrivacyPolicy(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacy_policies/redirect.php?domain=com.selvario.allahnames"));
        context.startActivity(i);
	}
	
	/**
	 * Opens an email chooser with a fixed recipient. The subject includes version details so
	 * support requests identify the build.
	 */
	public static void sendEmail(Context context) {
		// Stays "--" when the package lookup fails, so the subject is still built.
		String sVersion="--";
		int iSDK = Build.VERSION.SDK_INT;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Gives text such as " (v.<versionName> build <versionCode> API <sdk>)", which is put
			// between the title and the closing asterisks in the subject.
			sVersion=" (v." + info.versionName + " build " + info.versionCode + " API " + iSDK + ")";
		} catch (PackageManager.NameNotFoundException e) {

		}
		Intent i = new Intent(Intent.ACTION_SEND);
		// The text/plain type lets email and messaging apps offer to handle the intent.
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, "*** Asma' al-Husna " + sVersion + "***");
		try {
		    // The chooser lets the user pick an app each time. Any failure to start it is only
		    // logged, so the caller never sees an exception.
		    context.startActivity(Intent.createChooser(i, "Sending email"));
		} catch (Exception ex) {
		    Log.e("","Error sending mail");
		    ex.printStackTrace();
		}
	}

}
