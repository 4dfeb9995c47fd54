package com.rallato.whatsapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilDate {

    /** yyyyMMddHHmmss 기준으로 현재 날짜와 시간을 가져옵니다. */
    public static String getCurrentDate() {

        Calendar mCal = Calendar.getInstance();
        // SimpleDateFormat is built per call because instances are not thread-safe; the default
        // time zone and locale apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(mCal.getTime());
    }

    /** yyyyMMdd 기준으로 현재 날짜를 가져옵니다. */
    public static String getCurrentStampDate() {

        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(mCal.getTime());
    }

    /** 전달된 패턴으로 현재 날짜를 가져옵니다. */
    public static String getCurrentCustomDate(String pattern) {

        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(mCal.getTime());
    }

    /**
     * 현재 날짜가 전달된 날짜보다 뒤에 있는 날짜인지 체크(ex:: 2018-11-04)함. (2018-11-04)보다 뒤에 날자면 true 아니면 false
     *
     * @param strDate
     * @return
     */
    public static boolean isAfterDate(String strDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        Date compareDate = null;

        try {
            compareDate = dateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The current time includes the time of day, so the passed date itself already counts as
        // past after midnight.
        return curDate.after(compareDate);
    }


    /** yyyyMMdd 기준으로 double 형으로 현재 날짜를 가져옵니다. */
    public static double getCurrentStampDoubleDate() {

        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // A double holds yyyyMMdd exactly, so values compare numerically in date order.
        return Double.parseDouble(sdf.format(mCal.getTime()));
    }


    /** yyyyMMdd 기준으로 double 형으로 현재 날짜에 plusDate 일을 더한 날짜를 가져옵니다. */
    public static double getCurrentStampDoubleDate(int plusDate) {

        Calendar mCal = Calendar.getInstance();
        // Calendar rolls month and year over, so adding 1 to 20181231 gives 20190101.
        mCal.add(Calendar.DATE, plusDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return Double.parseDouble(sdf.format(mCal.getTime()));
    }

    /** yyyyMMddHHmmss 기준으로 double 형으로 현재 날짜와 시간을 가져옵니다. */
    public static double getCurrentStampDoubleDateTime() {

        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return Double.parseDouble(sdf.format(mCal.getTime()));
    }

    /** A length in milliseconds as "mm:ss" (hours dropped), the same in every time zone. */
    public static String getMinSec(long millis) {
        return String.format("%02d:%02d", millis / 60000 % 60, millis / 1000 % 60);
    }

    /**
     * 인자로 들어온 날짜(date) -> 문자열로 리턴시켜준다.
     *
     * @param date 변환할 날짜 데이터
     * @return 'yyyy-MM-dd HH:mm:ss'
     */
    public static String dateToString(Date date) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

}
