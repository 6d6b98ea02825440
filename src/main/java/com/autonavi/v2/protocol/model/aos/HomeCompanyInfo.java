/*
 * Parses a server profile into three nested models. TripModel holds car ownership and travel-mode
 * scores, PermanentCity entries hold code/score pairs, and HomeCompany holds permanent, home and
 * company coordinates. HomeCompanyInfo.parser is the entry point: it checks whether each section
 * is present and delegates to that nested class's static parser. All setters are private, so
 * objects are filled only through these parsers, and absent sections leave the trip model and
 * home/company fields null and the city list empty.
 */
package com.autonavi.v2.protocol.model.aos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * home company info Model
 * 
 */
public class HomeCompanyInfo
{

    /**
     * Stays null when the input has no "tripmodel" object. Its getter is private, so outside code
     * cannot read it.
     */
    private TripModel mTripModel;

    /**
     * Starts as an empty list so that getPermanentCity and toString never see null when
     * "permanentcity" is absent.
     */
    private List<PermanentCity> mPermanentCityList = new ArrayList<PermanentCity>();

    /**
     * Null when "homecompany" is missing, which toString checks for.
     */
    private HomeCompany mHomeCompany;

    /**
     * Holds a car flag and per-mode scores read from the "u_" keys of the trip section. The scores
     * are stored as given, with no range checks.
     */
    public static class TripModel
    {
        private boolean mHaveCar;

        private double mAutoScore;

        private double mPassengerScore;

        private String mSeriesName;

        private String mBrandName;

        private double mFootScore;

        private double mBusScore;

        public boolean haveCar()
        {
            return mHaveCar;
        }

        private void setHaveCar(boolean haveCar)
        {
            this.mHaveCar = haveCar;
        }

        public double getAutoScore()
        {
            return mAutoScore;
        }

        private void setAutoScore(double autoScore)
        {
            this.mAutoScore = autoScore;
        }

        public double getPassengerScore()
        {
            return mPassengerScore;
        }

        private void setPassengerScore(double passengerScore)
        {
            this.mPassengerScore = passengerScore;
        }

        public String getSeriesName()
        {
            return mSeriesName;
        }

        private void setSeriesName(String seriesName)
        {
            this.mSeriesName = seriesName;
        }

        public String getBrandName()
        {
            return mBrandName;
        }

        private void setBrandName(String brandName)
        {
            this.mBrandName = brandName;
        }

        public double getFootScore()
        {
            return mFootScore;
        }

        private void setFootScore(double footScore)
        {
            this.mFootScore = footScore;
        }

        public double getBusScore()
        {
            return mBusScore;
        }

        private void setBusScore(double busScore)
        {
            this.mBusScore = busScore;
        }

        public static TripModel parser(JSONObject jData)
        {
            TripModel result = new TripModel();
            // Only an integer 1 counts as having a car. A value of 0, any other number, or a
            // missing key gives false.
            result.setHaveCar(jData.optInt("u_havecar", 0) == 1);
            // Missing score keys yield NaN rather than 0, and missing names yield "".
            result.setAutoScore(jData.optDouble("u_auto_score"));
            result.setPassengerScore(jData.optDouble("u_passenger_score"));
            result.setSeriesName(jData.optString("u_series_name"));
            result.setBrandName(jData.optString("u_brand_name"));
            result.setFootScore(jData.optDouble("u_foot_score"));
            result.setBusScore(jData.optDouble("u_bus_score"));
            return result;
        }
        
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Trip model[");
            sb.append(" you have car:" + haveCar());
            sb.append(" auto score:" + getAutoScore());
            sb.append(" passenger score:" + getPassengerScore());
            sb.append(" series name:" + getSeriesName());
            sb.append(" brand name:" + getBrandName());
            sb.append(" foot score:" + getFootScore());
            sb.append(" bus score:" + getBusScore());
            sb.append(" ]");
            return sb.toString();
        }
    }

    /**
     * One entry per city, stored as a code and a score. Both come from a single-key JSON object
     * whose key is the code and whose value is the score.
     */
    public static class PermanentCity
    {
        private int mCityCode;

        private double mScore;

        /**
         * Parses every element in array order, so the list has the same length and order as the
         * input. An empty array gives an empty list.
         */
        public static List<PermanentCity> parserArray(JSONArray jArrayData)
        {
            List<PermanentCity> result = new ArrayList<PermanentCity>();
            int length = jArrayData.length();
            for (int i = 0; i < length; i++)
                result.add(parser(jArrayData.optJSONObject(i)));
            return result;
        }

        public int getCityCode()
        {
            return mCityCode;
        }

        private void setCityCode(int cityCode)
        {
            this.mCityCode = cityCode;
        }

        public double getScore()
        {
            return mScore;
        }

        private void setScore(double score)
        {
            this.mScore = score;
        }

        public static PermanentCity parser(JSONObject jData)
        {
            PermanentCity result = new PermanentCity();
            // Only the first key reported by names() is used, and any other keys in the same
            // object are ignored. For {"123":0.5}, the key "123" is coerced to city code 123 and
            // its value gives score 0.5. A non-numeric key gives code 0, and an object with no
            // keys leaves both fields at zero.
            JSONArray jNames = jData.names();
            if (null != jNames && jNames.length() > 0)
            {
                int cityCode = jNames.optInt(0);
                double score = jData.optDouble(jNames.optString(0));
                
                result.setCityCode(cityCode);
                result.setScore(score);
            }
            return result;
        }
        
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Permanent City[");
            sb.append(" city code:" + getCityCode());
            sb.append(" score:" + getScore());
            sb.append(" ]");
            return sb.toString();
        }
    }

    /**
     * Three coordinate pairs read from "_x" and "_y" keys, with x stored as longitude and y as
     * latitude.
     */
    public static class HomeCompany
    {
        private double mPermanentLong;

        private double mPermanentLat;

        private double mHomeLong;

        private double mHomeLat;

        private double mCompanyLong;

        private double mCompanyLat;

        public double getPermanentLong()
        {
            return mPermanentLong;
        }

        private void setPermanentLong(double permanentLong)
        {
            this.mPermanentLong = permanentLong;
        }

        public double getPermanentLat()
        {
            return mPermanentLat;
        }

        private void setPermanentLat(double permanentLat)
        {
            this.mPermanentLat = permanentLat;
        }

        public double getHomeLong()
        {
            return mHomeLong;
        }

        private void setHomeLong(double homeLong)
        {
            this.mHomeLong = homeLong;
        }

        public double getHomeLat()
        {
            return mHomeLat;
        }

        private void setHomeLat(double homeLat)
        {
            this.mHomeLat = homeLat;
        }

        public double getCompanyLong()
        {
            return mCompanyLong;
        }

        private void setCompanyLong(double companyLong)
        {
            this.mCompanyLong = companyLong;
        }

        public double getCompanyLat()
        {
            return mCompanyLat;
        }

        private void setCompanyLat(double companyLat)
        {
            this.mCompanyLat = companyLat;
        }

        public static HomeCompany parser(JSONObject jData)
        {
            HomeCompany result = new HomeCompany();
            // Each missing key yields NaN. A section holding only home coordinates therefore
            // leaves the permanent and company values at NaN.
            result.setPermanentLong(jData.optDouble("u_permanent_x"));
            result.setPermanentLat(jData.optDouble("u_permanent_y"));
            result.setHomeLong(jData.optDouble("u_home_x"));
            result.setHomeLat(jData.optDouble("u_home_y"));
            result.setCompanyLong(jData.optDouble("u_company_x"));
            result.setCompanyLat(jData.optDouble("u_company_y"));
            return result;
        }
        
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Home Company[");
            sb.append(" permanent Long:" + getPermanentLong());
            sb.append(" permanent Lat:" + getPermanentLat());
            sb.append(" home Long:" + getHomeLong());
            sb.append(" home Lat:" + getHomeLat());
            sb.append(" company Long:" + getCompanyLong());
            sb.append(" company Lat:" + getCompanyLat());
            sb.append(" ]");
            return sb.toString();
        }
    }

    private TripModel getTripModel()
    {
        return mTripModel;
    }

    private void setTripModel(TripModel tripModel)
    {
        this.mTripModel = tripModel;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this
     * object's state.
     */
    public List<PermanentCity> getPermanentCity()
    {
        return mPermanentCityList;
    }

    private void setPermanentCityList(List<PermanentCity> permanentCityList)
    {
        this.mPermanentCityList = permanentCityList;
    }

    public HomeCompany getHomeCompany()
    {
        return mHomeCompany;
    }

    private void setHomeCompany(HomeCompany homeCompany)
    {
        this.mHomeCompany = homeCompany;
    }
    
    @Override
    public String toString()
    {
        // Prints only the city list and the home/company block, each on its own line. The trip
        // model is left out, and a null HomeCompany prints as an empty line.
        StringBuffer sb = new StringBuffer();
        sb.append("Home Company Info[ ");
        sb.append("\n");
        sb.append(mPermanentCityList.toString());
        sb.append("\n");
        sb.append(mHomeCompany == null ? "" : mHomeCompany.toString());
        sb.append("\n");
        sb.append(" ]");
        return sb.toString();
    }

    /**
     * Each section is parsed only when it is present with the expected JSON kind: an object for
     * "tripmodel" and "homecompany", an array for "permanentcity". A key holding the wrong kind is
     * treated as absent, and a null argument throws NullPointerException.
     */
    public static HomeCompanyInfo parser(JSONObject jData)
    {
        HomeCompanyInfo result = new HomeCompanyInfo();
        if (null != jData.optJSONObject("tripmodel"))
            result.setTripModel(TripModel.parser(jData
                .optJSONObject("tripmodel")));
        if (null != jData.optJSONArray("permanentcity"))
            result
                .setPermanentCityList(PermanentCity.parserArray(jData
                    .optJSONArray("permanentcity")));
        if (null != jData.optJSONObject("homecompany"))
            result.setHomeCompany(HomeCompany.parser(jData
                .optJSONObject("homecompany")));
        return result;
    }
}
