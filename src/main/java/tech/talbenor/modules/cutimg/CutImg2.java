/*
 * Crops a view-sized window of a ground map around a vehicle's reported position, draws a car icon
 * and outline points on it, and shows it in the activity's image view. The constructor starts
 * initBgImg on a thread pool. That task loads the car icon, the vehicle model, and either one map
 * image or a directory of tiles named by pixel offset, then derives the map size and
 * pixels-per-unit scale and sets bg_img_read_over. Frames arrive through setDwsj followed by run,
 * or through direct startCut calls, and startCut returns null until loading has finished. Tile
 * loading and neighbor prefetch run on pool threads and share bitmap and bg_img_map with the frame
 * thread.
 */
package tech.talbenor.modules.cutimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tech.talbenor.farmework.utils.MyToastThread;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.modules.customview.CustomeToast;

public class CutImg2 implements Runnable {
    private RectF rect;
    public Bitmap bitmap = null;
    /**
     * Vehicle model outline, one "x,y" pair per entry in model units, split from the
     * newline-separated vehModel string; startCut reads entries 0, 4, 12 and 20, so fewer than 21
     * entries makes it throw and return null.
     */
    public List<String> veh_old_points = new ArrayList<>();
    /**
     * Model points mapped to view pixels with heading ignored; used only to size and place the car
     * icon once.
     */
    public List<String> carPoints = new ArrayList<>();
    public int center_line_lenght = 2;
    //可视化界面的宽
    public int imageView_width = 352;
    //可视化界面的高
    public int imageView_height = 288;
    public int imageView_width_new = 352;
    public int imageView_height_new = 288;
    /**
     * Ground coordinates of the map's top-left corner (begin_x, begin_y) and the x of its
     * bottom-right corner; only the x span sets the scale, and that scale is also used vertically.
     */
    public double begin_x = 0;
    public double begin_y = 0;
    public double end_x = 0;
    //地图
    //初始化的时候为0
    public double map_scale_veh = 0;
    /**
     * map_scale_img is map pixel width divided by the ground x span; map_scale_veh is set equal to
     * it and scales model points.
     */
    public double map_scale_img = 0;
    public String vehModel = "";
    //背景图片
    public int bg_img_width = 0;
    public int bg_img_height = 0;
    //加载图片完成
    public boolean bg_img_read_over = false;
    //加载图片是否开始
    public boolean isReading = true;

    /**
     * 1 means one whole image held in bitmap; 2 means a tile directory, where bitmap holds the
     * tile currently shown.
     */
    public int bg_img_type = 1;
    public String savePath = "";
    private Context context;
    /**
     * Tile name "x,y" last shown; a new tile is loaded only when this changes.
     */
    public String lastBgFileName = "";
    private String dwsj = "";
    /**
     * Stores the comma-separated position record that the next run() call passes to startCut.
     */
    public void setDwsj(String str) {
        this.dwsj = str;
    }

    //车辆图片
    private Bitmap car_bitmap = null;
    //裁切是否完成
    private boolean finish_flg = true;
    //小图片 x坐标
    private int car_img_x = 0;
    //小图片 y坐标
    private int car_img_y = 0;
    //小图片 宽
    private int car_img_width = 0;
    //小图片 高
    private int car_img_height = 0;
    /**
     * Rotation pivot inside the car icon's own bitmap, passed to Matrix.postRotate.
     */
    private int car_rota_x = 0;
    private int car_rota_y = 0;

    //背景图拆分集合
    public Map<String, Bitmap> map_bg = new HashMap<>();
    public Map<String, byte[]> map_bg2 = new HashMap<>();
    /**
     * Pixel offsets parsed from tile names, one entry per tile file, sorted largest first so the
     * first offset not above a crop edge identifies the tile holding that edge.
     */
    public List<Integer> list_x = new ArrayList<>();
    public List<Integer> list_y = new ArrayList<>();

    /**
     * Offsets of the found tile and its two neighbors on each axis, used for prefetch; left empty
     * when the tile sits within two entries of either end of the list.
     */
    public List<Integer> around_x = new ArrayList<>();
    public List<Integer> around_y = new ArrayList<>();

    /**
     * Prefetched tiles keyed "x,y"; concurrent because the prefetch thread replaces its contents
     * while startCut reads it.
     */
    public Map<String,Bitmap> bg_img_map = new ConcurrentHashMap<>();

    //定义画笔
    public Paint paint = new Paint();
    /**
     * Set false while a tile is read directly, so an overlapping call skips that read.
     */
    private boolean read_new_img_flg = true;
    /**
     * Does not wait for loading; bg_img_read_over stays false until the pool task finishes.
     */
    public CutImg2(Context context,MainiCoachPad mainiCoachPad) {
        this.context = context;
        this.mainiCoachPad = mainiCoachPad;

        paint.setDither(true);                    //设置画笔的描述为抖动
        paint.setFilterBitmap(true);                //设置位图过滤
        initBgImg();//加载背景图
    }
    private MainiCoachPad mainiCoachPad;



    /**
     * All work is guarded by bg_img_read_over, so a call after success does nothing; every failure
     * sets isReading false and leaves bg_img_read_over false.
     */
    public void initBgImg() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("裁切电子地图" , "***************************"+bg_img_read_over +"*************************");
                if(!bg_img_read_over) {
                    car_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.test_car);
                    vehModel = SysCache.bindDeviceJson.getString("vehModel");
                    // Model points are added only when the list is empty, so repeated calls do not
                    // duplicate them.
                    if (MyUtils.isBlank(veh_old_points)) {
                        if (MyUtils.isBlank(vehModel)) {
                            mainiCoachPad.runOnUiThread(new MyToastThread(mainiCoachPad, "车辆模型为空"));
                            Log.i("裁切电子地图" , "从Redis获取的车辆模型为空");
                            return;
                        }
                        String[] points = vehModel.split("\n");
                        for (int k = 0; k < points.length; k++) {
                            veh_old_points.add(points[k]);
                        }
                    }

                    savePath = SPUtil.getString(context, "savePath", "");
                    Log.i("裁切电子地图", "电子地图路径——" + savePath);
                    if (MyUtils.isBlank(savePath)) {
                        isReading = false;
                        return;
                    } else if (savePath.contains(".jpg") || savePath.contains(".JPG") || savePath.contains(".png") || savePath.contains(".PNG")) {
                        bitmap = MyUtils.GetLocalOrNetBitmap(savePath);
                        if(MyUtils.isBlank(bitmap)){
                            isReading = false;
                            return;
                        }
                        bg_img_type =1;
                    } else {
                        // Otherwise the path must be a directory whose files are named "x,y" plus
                        // .jpg or .png; a name that does not split into two integers throws out of
                        // this task.
                        File file = new File(savePath);
                        if (file.isFile()) {
                            Log.i("裁切电子地图", "电子地图路径错误——" + savePath);
                            isReading = false;
                            return;
                        }
                        File[] files = file.listFiles();
                        if (MyUtils.isBlank(files) || files.length < 1) {
                            isReading = false;
                            return;
                        }
                        bg_img_type = 2;
                        for (File file2 : files) {
                            if (!file2.isDirectory()) {
                                // For example "1000,2000.jpg" adds 1000 to list_x and 2000 to
                                // list_y.
                                String filename = file2.getName().replace(".jpg", "").replace(".png", "");
                                list_x.add(Integer.parseInt(filename.split(",")[0]));
                                list_y.add(Integer.parseInt(filename.split(",")[1]));
                            }
                        }
                        // Sorting and then reversing gives descending order, e.g. [2000, 1000, 0].
                        Collections.sort(list_x);
                        Collections.sort(list_y);
                        Collections.reverse(list_x);
                        Collections.reverse(list_y);
                    }


                    String begin_x_str = SysCache.bindDeviceJson.getString("begin_x");
                    String begin_y_str = SysCache.bindDeviceJson.getString("begin_y");
                    String end_x_str = SysCache.bindDeviceJson.getString("end_x");
                    if (MyUtils.isBlank(begin_x_str) || MyUtils.isBlank(begin_y_str) || MyUtils.isBlank(end_x_str)) {
                        Log.i("裁切电子地图" ,"场地图大地坐标为空！" + "begin_x:" + begin_x_str + " begin_y:" + begin_y_str + " end_x:" + end_x_str);
                        mainiCoachPad.myToast("场地图大地坐标为空" , Toast.LENGTH_LONG , CustomeToast.ERROR_COLOR);
                        isReading = false;
                        return;
                    }
                    begin_x = Double.parseDouble(begin_x_str);
                    begin_y = Double.parseDouble(begin_y_str);
                    end_x = Double.parseDouble(end_x_str);
                    // 碎片地图的宽高：最大的碎片偏移加上最后一块碎片自身的宽高
                    BitmapFactory.Options last_tile = new BitmapFactory.Options();
                    last_tile.inJustDecodeBounds = true;
                    if (MyUtils.isBlank(bitmap)) {
                        String last_tile_path = savePath + "/" + list_x.get(0) + "," + list_y.get(0);
                        BitmapFactory.decodeFile(new File(last_tile_path + ".jpg").exists() ? last_tile_path + ".jpg" : last_tile_path + ".png", last_tile);
                    }
                    // Example: a largest offset of 2000 and a last tile 800 px wide give a width
                    // of 2800.
                    bg_img_width = MyUtils.isBlank(bitmap) ? list_x.get(0) + last_tile.outWidth : bitmap.getWidth();
                    bg_img_height = MyUtils.isBlank(bitmap) ? list_y.get(0) + last_tile.outHeight : bitmap.getHeight();
                    // Example: 2800 px over a span of 140 units gives 20 px per unit; equal
                    // begin_x and end_x divide by zero and give infinity.
                    map_scale_img = bg_img_width / Math.abs(end_x - begin_x);
                    map_scale_veh = map_scale_img;
                    // Set last, after every derived field, since startCut begins working as soon
                    // as it sees this flag.
                    bg_img_read_over = true;
                    MyUtils.print("叠加电子地图图片加载成功，背景图宽度：" + bg_img_width + " 背景图高度：" + bg_img_height);
                    MyUtils.print("背景图左上角大地坐标X：" + begin_x + " 左上角坐标Y：" + begin_y + " 右下角坐标X：" + end_x);
                }
            }
        });
    }


    /**
     * finish_flg skips a call that arrives while a cut is in progress; the returned bitmap is
     * dropped because startCut already posts it to the view.
     */
    @Override
    public void run() {
        if(finish_flg){
            finish_flg =false;
            startCut(dwsj);
            finish_flg = true;
        }
    }
    /**
     * Returns the composed frame, or null when loading is unfinished, no model is available, or
     * any step throws, including a record with fewer than 17 fields or a non-numeric value.
     */
    public Bitmap startCut(String data) {
        try {
            if (!bg_img_read_over) {
                return null;
            }
            if(!isReading){
                initBgImg();
            }
            if (MyUtils.isBlank(veh_old_points)) {
                if (MyUtils.isBlank(vehModel)) {
                    return null;
                }
                String[] points = vehModel.split("\n");
                for (int k = 0; k < points.length; k++) {
                    veh_old_points.add(points[k]);
                }
            }
            // Field 15 is the horizontal ground coordinate, measured against begin_x; field 16 is
            // the vertical one, measured against begin_y; field 6 is the heading in degrees.
            String y_t = data.split(",")[15];
            String x_r = data.split(",")[16];
            String rota = data.split(",")[6];
            // The icon box is computed on the first frame and kept while all four values are
            // nonzero; carPoints ignore heading, so the box comes from the unrotated outline.
            if (car_img_x == 0 || car_img_y == 0 || car_img_width == 0 || car_img_height == 0) {
                carPoints.clear();
                for (int i = 0; i < veh_old_points.size(); i++) {
                    String[] points = veh_old_points.get(i).split(",");
                    double x = Double.parseDouble(points[0].trim());
                    double y = Double.parseDouble(points[1].trim());
                    // Passing -x through convertCoordinate's fixed 180-degree turn maps model (x,
                    // y) to (center x + x*scale, center y - y*scale); e.g. (1, 2) at 20 px per
                    // unit lands at (196, 104) in a 352x288 view.
                    carPoints.add(convertCoordinate(-x * map_scale_veh, y * map_scale_veh, Double.parseDouble(rota), imageView_width / 2, imageView_height / 2));
                }
                // Entry 4's x sets the icon's horizontal placement and entry 0's y its vertical
                // one; width spans to entry 20 and height to entry 12.
                car_img_x = MyUtils.doubleToInt(Double.parseDouble(carPoints.get(4).split(",")[0]));
                car_img_y = MyUtils.doubleToInt(Double.parseDouble(carPoints.get(0).split(",")[1]));
                car_img_width = Math.abs(MyUtils.doubleToInt(Double.parseDouble(carPoints.get(4).split(",")[0]) - Double.parseDouble(carPoints.get(20).split(",")[0])));
                car_img_height = Math.abs(MyUtils.doubleToInt(Double.parseDouble(carPoints.get(0).split(",")[1]) - Double.parseDouble(carPoints.get(12).split(",")[1])));
                car_rota_x = car_img_width / 2;

                // The pivot mixes the vehicle's scaled distance from the map origin with entry 4's
                // x and entry 0's y; because this block runs once, the pivot keeps the first
                // frame's position.
                car_rota_x = Math.abs(MyUtils.doubleToInt(Math.abs(begin_x - Double.parseDouble(y_t)) * map_scale_img - Math.abs(begin_x - Double.parseDouble(carPoints.get(4).split(",")[0])) * map_scale_img));
                car_rota_y = Math.abs(MyUtils.doubleToInt(imageView_height / 2.0 - Double.parseDouble(carPoints.get(0).split(",")[1])));
                car_rota_y = Math.abs(MyUtils.doubleToInt(Math.abs(begin_y - Double.parseDouble(x_r)) * map_scale_img - Math.abs(begin_y - Double.parseDouble(carPoints.get(0).split(",")[1])) * map_scale_img));
            }


            //对老车模数据 放大缩小 平移 旋转角度
            List<String> veh_points = new ArrayList<>();
            for (int i = 0; i < veh_old_points.size(); i++) {
                String[] points = veh_old_points.get(i).split(",");
                double x = Double.parseDouble(points[0].trim());
                double y = Double.parseDouble(points[1].trim());
                //---------------------放大缩小---------平移---------旋转
                veh_points.add(convertCoordinate2(-x * map_scale_veh, y * map_scale_veh, Double.parseDouble(rota), imageView_width / 2, imageView_height / 2));//车辆平移操作
            }
            //坐标轴数据

            int point_x = MyUtils.doubleToInt(Math.abs(begin_x - Double.parseDouble(y_t)) * map_scale_img);
            int point_y = MyUtils.doubleToInt(Math.abs(begin_y - Double.parseDouble(x_r)) * map_scale_img);
            int cut_pic_point_x_left;
            int cut_pic_point_y_top;

            // Left and top edges of a view-sized window centered on the vehicle, clamped at 0;
            // e.g. 1000 - 176 = 824.
            if ((point_x - imageView_width / 2) < 0) {
                cut_pic_point_x_left = 0;
            } else {
                cut_pic_point_x_left = point_x - imageView_width / 2;
            }
            if ((point_y - imageView_height / 2) < 0) {
                cut_pic_point_y_top = 0;
            } else {
                cut_pic_point_y_top = point_y - imageView_height / 2;
            }

            if(bg_img_type == 2) {
                String index_x = "0";
                String index_y = "0";

                around_x.clear();
                around_y.clear();

                // Walks offsets largest first and stops at the first one not above the window
                // edge; that tile holds the edge, and the remainder becomes the edge inside it.
                // E.g. offsets [2000, 1000, 0] and an edge of 1824 stop at 1000 with 824 left. If
                // none fits, the index stays "0" and the edge is unchanged.
                for (int i = 0; i < list_x.size(); i++) {
                    int shang = list_x.get(i);
                    int yu = cut_pic_point_x_left - shang;
                    if (yu >= 0) {
                        index_x = shang + "";
                        cut_pic_point_x_left = yu;

                        // Neighbors are kept only for i from 2 to size-3, so a tile near either
                        // end of the offset list gets no prefetch.
                        if(i>1&& i<list_x.size()-2){
                            around_x.add(list_x.get(i-1));
                            around_x.add(list_x.get(i));
                            around_x.add(list_x.get(i+1));
                        }
                        break;
                    }
                }

                for (int i = 0; i < list_y.size(); i++) {
                    int shang = list_y.get(i);
                    int yu = cut_pic_point_y_top - shang;
                    if (yu >= 0) {
                        index_y = shang + "";
                        cut_pic_point_y_top = yu;

                        if(i>1 && i<list_y.size()-2){
                            around_y.add(list_y.get(i-1));
                            around_y.add(list_y.get(i));
                            around_y.add(list_y.get(i+1));
                        }
                        break;
                    }
                }

                String fileName = index_x + "," + index_y;

                //显示图片
                if(point_x >= bg_img_width || point_y >= bg_img_height){
                    fileName = "0,0";
                    bg_img_map.clear();
                }

                // Loading happens only when the tile changes; otherwise bitmap still holds the
                // current tile from an earlier frame.
                if (MyUtils.isBlank(lastBgFileName) || !lastBgFileName.equals(fileName)) {
                    String bg_path = savePath + "/" + fileName + ".jpg";
                    try{
                        File bgFile = new File(bg_path);
                        // .jpg is tried first and .png used when it is absent, the same rule used
                        // in loading and prefetch.
                        if(!bgFile.exists()){
                            bg_path = savePath + "/" + fileName + ".png";
                        }
                    }catch (Exception e){}

                    // With an empty cache the tile is read on this thread; load errors, including
                    // running out of memory, are swallowed and bitmap keeps its previous image.
                    if(MyUtils.isBlank(bg_img_map)){
                        if(read_new_img_flg){
                            read_new_img_flg = false;
                            Log.i("裁切电子地图","图片文件路径："+bg_path);
                            try {
                                bitmap = MyUtils.GetLocalOrNetBitmap(bg_path);
                            } catch (OutOfMemoryError e) {
                            } catch (Exception e) {
                            }
                            read_new_img_flg = true;
                        }
                    }else{
                        // Otherwise the cache is tried first under the same "x,y" key, with a
                        // direct read when it lacks the tile.
                        bitmap = bg_img_map.get(index_x+","+index_y);
                        if(MyUtils.isBlank(bitmap)) {
                            try {
                                bitmap = MyUtils.GetLocalOrNetBitmap(bg_path);
                            } catch (OutOfMemoryError e) {
                            } catch (Exception e) {
                            }
                        }
                    }

                    //预读线程用周边碎片的副本，下一帧清空重填around_x/around_y不影响它
                    final List<Integer> tiles_x = new ArrayList<>(around_x);
                    final List<Integer> tiles_y = new ArrayList<>(around_y);
                    // Prefetch reads each neighbor tile with a 500 ms pause after each read, so a
                    // 3x3 block takes about 4.5 s. It then replaces the whole cache at once; with
                    // no neighbors the cache is left as it is.
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtils.isNotBlank(tiles_x) && MyUtils.isNotBlank(tiles_y)){
                                Map<String, Bitmap> tempBgMap = new ConcurrentHashMap<>();
                                for(int i=0;i<tiles_y.size();i++) {
                                    for (int j = 0; j < tiles_x.size(); j++) {
                                        String bg_paths = savePath + "/" + tiles_x.get(j) + "," + tiles_y.get(i) + ".jpg";
                                        try {
                                            File bgFiles = new File(bg_paths);
                                            if (!bgFiles.exists()) {
                                                bg_paths = savePath + "/" + tiles_x.get(j) + "," + tiles_y.get(i) + ".png";
                                            }
                                            Bitmap bitmaps = MyUtils.GetLocalOrNetBitmap(bg_paths);
                                            tempBgMap.put(tiles_x.get(j) + "," + tiles_y.get(i), bitmaps);
                                            Thread.sleep(500);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                bg_img_map.clear();
                                bg_img_map.putAll(tempBgMap);
                            }
                        }
                    });
                    // Recorded even if the read failed, so the same tile is not retried until the
                    // window moves to another one.
                    lastBgFileName = fileName;
                }
            }

            // Pulls the window back inside the current image at the right and bottom edges. In
            // tile mode this keeps it inside one tile. An image smaller than the view makes the
            // edge negative, which createBitmap rejects, and the catch then returns null.
            if (cut_pic_point_x_left + imageView_width > bitmap.getWidth()) {
                cut_pic_point_x_left = bitmap.getWidth() - imageView_width;
            }
            if ((cut_pic_point_y_top + imageView_height) > bitmap.getHeight()) {
                cut_pic_point_y_top = bitmap.getHeight() - imageView_height;
            }

            // The crop is scaled into temp, the frame that is returned and shown.
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap, cut_pic_point_x_left, cut_pic_point_y_top, imageView_width, imageView_height, null, false);
            Bitmap temp = Bitmap.createBitmap(imageView_width, imageView_height, Bitmap.Config.ARGB_8888);//基础背景
            // The car icon is scaled into the box computed on the first frame; a zero-size box
            // makes createBitmap throw, and the frame returns null.
            Bitmap carbitmap = Bitmap.createBitmap(car_img_width, car_img_height, Bitmap.Config.ARGB_8888);//车辆
            Bitmap shizi = Bitmap.createBitmap(imageView_width, imageView_height, Bitmap.Config.ARGB_8888);//全屏
            Canvas canvas = new Canvas(temp);
            Canvas car = new Canvas(carbitmap);

            Paint paint = new Paint();
            Paint car_p = new Paint();
            paint.setDither(true);                    //设置画笔的描述为抖动
            car_p.setDither(true);                    //设置画笔的描述为抖动
            paint.setFilterBitmap(true);
            car_p.setFilterBitmap(true);

            RectF rect = new RectF(0, 0, imageView_width, imageView_height);
            RectF rect_car = new RectF(0, 0, car_img_width, car_img_height);

            canvas.drawBitmap(bitmap2, null, rect, paint);
            car.drawBitmap(car_bitmap, null, rect_car, car_p);
            car.save();

            // Rotation about the pivot comes first and translation second, so the icon turns in
            // its own coordinates before it is placed at car_img_x, car_img_y.
            Matrix matrix = new Matrix();
            matrix.postRotate(Float.parseFloat(rota), car_rota_x, car_rota_y);
            matrix.postTranslate(car_img_x, car_img_y);

            canvas.drawBitmap(carbitmap, matrix, paint);

            //中心点
            paint.setColor(Color.RED);

            // Only entries 0, 12 and 24 to 31 of the rotated outline are marked, as 1 px red
            // points; the 3 px point marks the view center, where the vehicle sits unless the
            // window was clamped at an edge.
            if(veh_points.size() > 5) {
                paint.setStrokeWidth(1f);
                for (int i = 0; i < veh_points.size(); i++) {
                    if (i == 0 || i == 12 || (i > 23 && i < 32)) {
                        String[] xy = veh_points.get(i).split(",");
                        canvas.drawPoint((int) Double.parseDouble(xy[0]), (int) Double.parseDouble(xy[1]), paint);
                    }
                }
            }
            paint.setStrokeWidth(3f);
            canvas.drawPoint(imageView_width/2,imageView_height/2,paint);

            car.restore();
            canvas.save();

            canvas.restore();
            // The frame reaches the view through the UI thread and then the view's own queue,
            // since view updates must happen on the UI thread.
            mainiCoachPad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainiCoachPad.imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            mainiCoachPad.imageView.setImageBitmap(temp);
                        }
                    });
                }
            });
            return temp;
        } catch (Exception e) {
            Log.i("裁切电子地图", "裁切失败 " + e);
            return null;
        }
    }

    /**
     * Rotates (x, y) by cHead - 180 degrees with the standard rotation matrix and adds the pivot
     * (xR, yR), returning "x,y" text. E.g. cHead 270 turns by 90 degrees: (10, 0) around (176,
     * 144) gives about (176, 154).
     */
    public static String convertCoordinate2(double x, double y, double cHead, double xR, double yR) {
        double radian = ((cHead - 180) * Math.PI) / 180;
        double xx2=x * Math.cos(radian) - y * Math.sin(radian) + xR;
        double yy2=x * Math.sin(radian) + y * Math.cos(radian) + yR;
        return xx2+","+yy2;
    }

    //车辆定位裁切位置
    public static String convertCoordinate(double x, double y, double cHead, double xR, double yR) {
        double radian = -Math.PI;
        double xx2=x * Math.cos(radian) - y * Math.sin(radian) + xR;
        double yy2=x * Math.sin(radian) + y * Math.cos(radian) + yR;
        return xx2+","+yy2;
    }

}
