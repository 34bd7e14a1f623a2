package com.libs.exif;

import android.location.Location;

import java.util.Locale;

public class EXIFGPSConvertor {
	
	public static String latitudeRef(double latitude) {
		return latitude < 0 ? "S" : "N";
	}

	public static String longitudeRef(double longitude) {
		return longitude < 0 ? "W" : "E";
	}

	private static StringBuilder sb = new StringBuilder(20);

	/**
	 * Returns a String denoting latitude/longitude coordinate in a format
	 * suitable to save into EXIF.
	 *
	 * @param coordinate
	 *            Latitude or Longitude coordinate in decimal degrees
	 *
	 * @return A string suitable to save into EXIF,
	 *         Example: 34/1,22/1,44998/1000,
	 */
	public static final synchronized String convertCoordinateToExif(
			double coordinate) {

		// Only the magnitude is encoded; the hemisphere goes separately through latitudeRef or
		// longitudeRef, so a negative input gives the same string as its positive.
		double pos = Math.abs(coordinate);

		int degrees = (int) pos;
		double remainder = pos * 60d - (degrees * 60d);
		int minutes = (int) remainder;
		// Seconds are truncated to thousandths, not rounded. For 34.3791666 this gives
		// 34/1,22/1,44999/1000 or one less, depending on floating error in remainder.
		int seconds = (int) ((remainder * 60d - (minutes * 60d)) * 1000d);

		// The shared builder is reset on each call; the method is synchronized because every
		// caller writes into this one static instance.
		sb.setLength(0);
		sb.append(degrees);
		sb.append("/1,");
		sb.append(minutes);
		sb.append("/1,");
		sb.append(seconds);
		sb.append("/1000,");

		return (sb.toString());
	}

	/**
	 * Возвращаем объект Location из данных полученных из EXIF,
	 * если что-то пошло не так, возвращаем null
	 *
	 * @return Location object
	 */
	public static final Location convertExifToLocation(String latitude,
													   String latitudeRef, String longitude, String longitudeRef) {

		Location location = new Location("exif");
		// dms2Dbl returns 999 when even the degrees fail to parse, so the range checks below also
		// catch unparsable input and return null.
		double latReal = dms2Dbl(latitude);

		if (latReal > 90d) {
			location = null;
		}
		else {
			double lonReal = dms2Dbl(longitude);

			if (lonReal > 180d) {
				location = null;
			}
			else {

				// Reference strings are matched with contains, so "S" or "W" anywhere in the text
				// flips the sign; a null reference throws here.
				if (latitudeRef.contains("S")) {
					latReal = -latReal;
				}

				if (longitudeRef.contains("W")) {
					lonReal = -lonReal;
				}

				location.setLatitude(latReal);
				location.setLongitude(lonReal);
			}
		}
		return (location);
	}

	/**
	 * Вытаскиваем градусы, минуты, секунды,
	 * переводим в децимальные градусы,
	 * если не удалось разобрать даже градусы, возвращаем 999,
	 * при ошибке дальше возвращаем уже накопленное значение
	 *
	 * @param exifLatOrLon Значение широты/долготы из Exif
	 * @return Возвращаем широту или долготу в десятичных градусах
	 */
	private static double dms2Dbl(String exifLatOrLon) {
		// 999 is outside every valid latitude and longitude, so callers can tell failure by range
		// alone. If a later part fails, the sum so far is returned, e.g. "48/1,8/1" gives 48.1333.
		double dRV = 999d;

		try {
			String[] DMSs = exifLatOrLon.split(",", 3);

			String[] s = DMSs[0].split("/", 2);
			dRV = (Double.valueOf(s[0])/ Double.valueOf(s[1]));

			s = DMSs[1].split("/", 2);
			dRV += ((Double.valueOf(s[0])/ Double.valueOf(s[1]) / 60d) );

			s = DMSs[2].split("/", 2);
			dRV += ((Double.valueOf(s[0])/ Double.valueOf(s[1]) / 3600d));
		}
		catch (Exception e) {
		}
		return (dRV);
	}

	public static String convertExifToDegMinSec(String exifLatOrLon, String exifLatLonRef) {
		//48/1,8/1,27008/800
		//32/1,0/1,11655/500

		String strCoord = null;
		StringBuilder sbCoord = null;

		try {

			String[] DMSs = exifLatOrLon.split(",", 3);

			if (DMSs != null && exifLatOrLon.length() > 0) {
				sbCoord = new StringBuilder();
				for (int i = 0; i < DMSs.length; i++) {
					// Each part is a rational; its value is shown in whole units, so "8/1" shows
					// as 8 and "27008/800" as 33. A part that does not parse throws and the
					// method returns null.
					String[] rational = DMSs[i].split("/", 2);
					String value = String.valueOf((int) (Double.parseDouble(rational[0]) / Double.parseDouble(rational[1])));
					if (i == 0) {
						sbCoord.append(value + "\u00B0");
					} else if (i == 1) {
						sbCoord.append(value + "' ");
					} else
						sbCoord.append(value + "\n"
								+ " " + exifLatLonRef);
				}
			}
			// пустая строка оставляет sbCoord = null и попадает в catch
			strCoord = sbCoord.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strCoord;
	}

	public static String convertLatLonToDegMinSec(double lat, double lon, String delim) {
		//54° 56' 44" N<delim>52° 28' 24" E
		StringBuilder sbCoord = null;

		try {
			// Rounding to whole seconds first lets 59.9 seconds carry into minutes and degrees
			// instead of printing 60". For example 54.9456 becomes 197804 s, giving 54° 56' 44".
			int latSeconds = (int) Math.round(lat * 3600);
			int latDegrees = latSeconds / 3600;
			// Integer division truncates toward zero, so the degrees keep the sign while minutes
			// and seconds are made positive; the hemisphere comes from the coordinate's own sign.
			latSeconds = Math.abs(latSeconds % 3600);
			int latMinutes = latSeconds / 60;
			latSeconds %= 60;

			int longSeconds = (int) Math.round(lon * 3600);
			int longDegrees = longSeconds / 3600;
			longSeconds = Math.abs(longSeconds % 3600);
			int longMinutes = longSeconds / 60;
			longSeconds %= 60;

			String latDirection = lat >= 0 ? "N" : "S";
			String lonDirection = lon >= 0 ? "E" : "W";

			sbCoord = new StringBuilder();
			sbCoord.append(Math.abs(latDegrees));
			sbCoord.append("°");
			sbCoord.append(" ");
			sbCoord.append(latMinutes);
			sbCoord.append("'");
			sbCoord.append(" ");
			sbCoord.append(latSeconds);
			sbCoord.append("\"");
			sbCoord.append(" ");
			sbCoord.append(latDirection);
			sbCoord.append(delim);
			sbCoord.append(Math.abs(longDegrees));
			sbCoord.append("°");
			sbCoord.append(" ");
			sbCoord.append(longMinutes);
			sbCoord.append("'");
			sbCoord.append(" ");
			sbCoord.append(longSeconds);
			sbCoord.append("\" ");
			sbCoord.append(lonDirection);

			return sbCoord.toString();
		} catch (Exception e) {
			// Only a null delim could throw above, so this plain decimal form is printed in that
			// case.
			return String.format(Locale.ROOT, "%8.5f", lat) + "  " + String.format(Locale.ROOT, "%8.5f", lon);
		}
	}


}
