/*
 * Persists a list of price entries as one GBK-encoded JSON array text file under the SD card path
 * from Constants. Each change reads the whole file into a list, edits it in memory and writes the
 * whole list back, replacing the previous content. JsonArray2List and List2JsonArray convert
 * between that text and PriceEntity objects. IOException and JSONException are printed inside this
 * class and turn into null, a shorter list or a skipped write, so neither reaches callers.
 */
package com.dalreno.sdk.coupon;

import com.dalreno.sdk.Constants;
import com.dalreno.sdk.utils.OtherUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceUtils {
    private static final String FILE_PATH = Constants.SDCARD_PATH + "/vqsgame/price/";
    private static final String FILE_NAME = "prices.txt";
    /**
     * Returns null when the file cannot be read, for example before anything was ever saved;
     * otherwise whatever JsonArray2List could parse.
     */
    public static List<PriceEntity> getSDcardPrices(){
        List<PriceEntity> list=null;
        try {
            String json_str = readSDFile(FILE_PATH+FILE_NAME);
            list = JsonArray2List(json_str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Raw file text, or null on read failure; CouponManager sends this as its report payload.
     */
    public static String getSDcardPricesToString(){
        String json_str=null;
        try {
            json_str = readSDFile(FILE_PATH+FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json_str;
    }
    /**
     * Removes the entry at index i only when i is below the list size, then rewrites the file; a
     * larger index leaves the file untouched.
     */
    public static void deletePrice(int i){
        List<PriceEntity> list = getSDcardPrices();
        if(OtherUtils.isEmpty(list)){
            return;
        }
        if(list.size()>i){
            list.remove(i);
            writeSDFile(list);
        }
    }
    public static void UpdataPrice(String coupon_id,int coupon_type){
        List<PriceEntity> list = getSDcardPrices();
        if(!OtherUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPriceid().equals(coupon_id)) {
                    PriceEntity priceEntity = list.get(i);
                }
            }
            writeSDFile(list);
        }
    }
    /**
     * Removes every entry whose priceid equals coupon_id. The i-- re-checks the slot the next
     * element shifted into: ids A,A,B with coupon_id A remove index 0, the second A moves there, i
     * drops to -1, the loop's ++ brings it back to 0 and that A goes too, leaving B. The file is
     * rewritten even when nothing matched.
     */
    public static void deleteID(String coupon_id){
        List<PriceEntity> list = getSDcardPrices();
        if(OtherUtils.isEmpty(list)){
            return;
        }
        for(int i=0;i<list.size();i++){
            if(list.get(i).getPriceid().equals(coupon_id)){
                list.remove(i--);
            }
        }
        writeSDFile(list);
    }
    /**
     * Keeps priceids unique and newest first: any entry with the same priceid is dropped, then the
     * new one is inserted at index 0. When no stored list is found a fresh one is started, so the
     * first save creates the file.
     */
    public static void setSDcardPrice(PriceEntity priceEntity){
        List<PriceEntity> list = getSDcardPrices();
        if(OtherUtils.isEmpty(list)){
            list = new ArrayList<>();
        }
        for(int i=0;i<list.size();i++){
            if(list.get(i).getPriceid().equals(priceEntity.getPriceid())){
                list.remove(i--);
            }
        }
        list.add(0,priceEntity);
        writeSDFile(list);
    }
    /**
     * Missing keys become empty strings through optString; text that is not a JSON object is
     * printed and nothing is stored.
     */
    public static void setSDcardPriceFromString(String strprice){
        try{
            JSONObject jsonObject = new JSONObject(strprice);
            PriceEntity priceEntity = new PriceEntity();
            priceEntity.setPriceid(jsonObject.optString("priceid"));
            priceEntity.setGameid(jsonObject.optString("gameid"));
            setSDcardPrice(priceEntity);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Reads the file in one read sized by available() and decodes it as GBK; a missing file raises
     * FileNotFoundException, which the public readers turn into null.
     */
    private static String readSDFile(String fileName) throws IOException {

        File file = new File(fileName);

        FileInputStream fis = new FileInputStream(file);
        try {
            int length = fis.available();
            byte [] buffer = new byte[length];
            fis.read(buffer);

            String res = new String(buffer,"gbk");
            return res;
        } finally {
            fis.close();
        }
    }
    /**
     * Writes into FILE_NAME inside FILE_PATH, creating the directory and file when absent;
     * FileOutputStream opens without append, so the old content is truncated and replaced by
     * write_str.
     */
    private static void writeSDFile(String fileName, String write_str) throws IOException{

        File dir = new File(FILE_PATH);
        if(!dir.exists()){
            dir.mkdirs();
        }

        File file = new File(dir,FILE_NAME);
        if(!file.exists()){
            file.createNewFile();
        }

        OutputStreamWriter oStreamWriter = new OutputStreamWriter(new FileOutputStream(file),"gbk");
        try {
            oStreamWriter.append(write_str);
        } finally {
            oStreamWriter.close();
        }
    }
    /**
     * Serializes the list and saves it; an IOException is printed and not passed on, so callers
     * cannot tell whether the save happened.
     */
    private static void writeSDFile(List<PriceEntity> list){
        String json_str = List2JsonArray(list);
        try {
            writeSDFile(FILE_PATH,json_str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 把 List对象转化为JSON字符串
     *
     * @param list
     *            List实例
     */
    public static String List2JsonArray(List<PriceEntity> list){
        // Produces a JSON array of objects with keys priceid and gameid in list order, e.g. one
        // entry p1/g1 gives [{"priceid":"p1","gameid":"g1"}]; a null field is left out, since
        // org.json's put removes the key for a null value.
        JSONArray jsonArray = new JSONArray();
        try{
            for(int i=0;i<list.size();i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("priceid",list.get(i).getPriceid());
                jsonObject.put("gameid",list.get(i).getGameid());
                jsonArray.put(jsonObject);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * 把JSON字符串转化为List对象
     *
     * @param json_str
     *            json数据
     */
    public static List<PriceEntity> JsonArray2List(String json_str) {
        // Builds entries in array order. priceid falls back to an empty string via optString, but
        // gameid uses getString, so an element without gameid, or one that is not an object, stops
        // parsing there and the entries before it are returned. Text that is not a JSON array
        // yields an empty list.
        List<PriceEntity> list =new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json_str);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PriceEntity couponsBean =new PriceEntity();
                couponsBean.setPriceid(jsonObject.optString("priceid"));
                couponsBean.setGameid(jsonObject.getString("gameid"));
                list.add(couponsBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
