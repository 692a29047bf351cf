/*
 * Renders a vehicle-centred view of a field map. A background task loads the map, which is either
 * one image or a directory of tiles named by their pixel offsets, along with the vehicle outline
 * model and the map's geodetic origin, and derives a pixels-per-unit scale. Each later startCut
 * call parses the vehicle position and heading from a comma-separated record and crops an
 * imageView_width by imageView_height window around it. It then overlays a rotated car icon and
 * some outline points and posts the frame to the activity's image view. startCut returns null
 * until initBgImg has finished and set bg_img_read_over; run cuts the record stored by setDwsj,
 * and the icon box and pivot are computed on the first cut and cached in fields.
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

public class CutImg {
	private RectF rect;
	public Bitmap bitmap = null;
	/**
	 * Outline model points, each "x,y" in vehicle units, split one per line from vehModel;
	 * startCut indexes entries 0, 4, 12 and 20, so with fewer than 21 entries every cut throws
	 * into its catch and returns null.
	 */
	public List<String> veh_old_points = new ArrayList<String>();//车辆模型
	public int center_line_lenght = 2;
	/**
	 * Size in pixels of the cropped window and of every frame produced; crops are clamped so the
	 * window stays inside the loaded bitmap.
	 */
	public int imageView_width = 352;
	public int imageView_height = 288;
	public int imageView_width_new = 352;
	public int imageView_height_new = 288;
	/**
	 * Geodetic map origin; a pixel position is the absolute distance from begin_x or begin_y times
	 * map_scale_img, and end_x only enters the scale.
	 */
	public double begin_x = 0;
	public double begin_y = 0;
	public double end_x = 0;
	public double map_scale_veh = 0;
	/**
	 * Pixels per geodetic unit, taken from the horizontal span only, so the vertical axis uses the
	 * same scale; a 3520 px wide map with begin_x 1000 and end_x 1352 gives 10.
	 */
	public double map_scale_img = 0;
	public String vehModel = "";
	public int bg_img_width = 0;
	public int bg_img_height = 0;
	public boolean bg_img_read_over = false;
	/**
	 * Cleared when loading fails for a blank path, an unreadable image, an empty tile directory or
	 * missing coordinates, which makes startCut return null; it stays true if loading stops for a
	 * blank vehicle model.
	 */
	public boolean isReading = true;
	public int bg_img_type = 1; // 1代表整张地图、2代表地图碎片地图
	public String savePath = "";
	/**
	 * Tile name "x,y" of the bitmap currently held; a mismatch or blank value makes startCut load
	 * a tile, and it is set to "" after a failed load so the next call retries.
	 */
	public String lastBgFileName = "";
	private String dwsj = "";
	private Context context;
	private MainiCoachPad mainiCoachPad;
	private Bitmap car_bitmap = null;
	/**
	 * Cleared while run() is cutting; a run() call that sees it false does nothing.
	 */
	private boolean finish_flg = true;//是否已经完成改变地图的状态，是否可以设置判断的前提
	private boolean read_new_img_flg = true;//是否需要读取新的图片,默认需要读取
	/**
	 * Icon box in view-centred pixels, computed once; while any of the four is zero it is
	 * recomputed on every cut.
	 */
	private int car_img_x = 0;//车身在图标中左上角坐标X
	private int car_img_y = 0;
	private int car_img_width = 0;
	private int car_img_height = 0;
	private int car_rota_x = 0;
	private int car_rota_y = 0;
	public Map<String, Bitmap> map_bg = new ConcurrentHashMap<String, Bitmap>();
	public Map<String, byte[]> map_bg2 = new ConcurrentHashMap<String, byte[]>();

	/**
	 * Tile offsets parsed from tile file names, each list sorted largest first; the lists are
	 * independent, so an offset repeats once per tile in its column or row.
	 */
	public List<Integer> list_x = new ArrayList<Integer>();
	public List<Integer> list_y = new ArrayList<Integer>();
	
	public List<Integer> around_x = new ArrayList<Integer>();
	public List<Integer> around_y = new ArrayList<Integer>();
	
	public Map<String, Bitmap> bg_img_map = new ConcurrentHashMap<String, Bitmap>();
	public Paint paint = new Paint();

	public long endTime = 0;

	/**
	 * Starts the background load at once; startCut returns null until it completes.
	 */
	public CutImg(Context context, MainiCoachPad mainiCoachPad) {
		this.context = context;
		this.mainiCoachPad = mainiCoachPad;
		paint.setDither(true);
		paint.setFilterBitmap(true);
		initBgImg();
	}
	
	public void setDwsj(String dwsj) {
		this.dwsj = dwsj;
	}

	/**
	 * Queues the load on the thread pool unless a load has completed; a call made while a load is
	 * still running queues a second one.
	 */
	public void initBgImg() {
		if (!bg_img_read_over){
			ThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					MyUtils.print("裁切电子地图，开始初始化车辆模型及电子地图");
					car_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.test_car);
					//----------------------读取车辆模型信息-------------------------------------------------------
					vehModel = SysCache.bindDeviceJson.getString("vehModel");
					// Points are parsed only if none are held yet, so a repeat load keeps the
					// existing model.
					if (MyUtils.isBlank(veh_old_points)){
						if (MyUtils.isBlank(vehModel)){
							mainiCoachPad.runOnUiThread(new MyToastThread(mainiCoachPad, "车辆模型为空"));
							MyUtils.print("裁切电子地图，从Redis获取的车辆模型为空");
							return;
						}
						String[] ss = vehModel.split("\n");
						for (int i = 0; i < ss.length; i++) {
							veh_old_points.add(ss[i]);
						}

					}

				// -------------------------场地图全路径---------------------------
				savePath = SPUtil.getString(context, "savePath", "");
				MyUtils.print("裁切电子地图，电子地图路径——" + savePath);
				if (MyUtils.isBlank(savePath)) {
					isReading = false;
					return;
				}
				// A path naming an image file selects one whole map; anything else is treated as a
				// directory of tiles.
				if (savePath.contains(".jpg") || savePath.contains(".JPG")
						|| savePath.contains(".png") || savePath.contains(".PNG")) {
					try {
						bitmap = MyUtils.GetLocalOrNetBitmap(savePath);
					} catch (OutOfMemoryError e) {
					} catch (Exception e) {
					}
					// Decoding errors, including running out of memory, are swallowed and arrive
					// here as a null bitmap.
					if (MyUtils.isBlank(bitmap)) {
						isReading = false;
						return;
					}
					bg_img_type = 1;
				}
				else{
					File file = new File(savePath);
					if (file.isFile()){
						MyUtils.print("裁切电子地图，电子地图路径错误——" + savePath);
						isReading = false;
						return;
					}
					File[] files = file.listFiles();
					if (MyUtils.isBlank(files) || files.length < 1){
						isReading = false;
						return;
					}
					MyUtils.print("裁切电子地图，地图碎片文件总共" + files.length + "个");
					bg_img_type = 2;
					for (File f : files) {
						if (!f.isDirectory()) {
							// Names are the tile's top-left pixel offset in the full map, such as
							// "500,0.jpg"; a name that does not parse throws out of this task,
							// ending the load with bg_img_read_over still false.
							String fileName = f.getName().replace(".jpg", "").replace(".png", "");
							list_x.add(Integer.parseInt(fileName.split(",")[0]));
							list_y.add(Integer.parseInt(fileName.split(",")[1]));
						}
					}
					//从小到大排序，然后反转
					Collections.sort(list_x);
					Collections.sort(list_y);
					Collections.reverse(list_x);
					Collections.reverse(list_y);
				}
				
				String begin_x_str = SysCache.bindDeviceJson.getString("begin_x");
				String begin_y_str = SysCache.bindDeviceJson.getString("begin_y");
				String end_x_str = SysCache.bindDeviceJson.getString("end_x");
				if (MyUtils.isBlank(begin_x_str) || MyUtils.isBlank(begin_y_str) || MyUtils.isBlank(end_x_str)) {	
					mainiCoachPad.myToast("场地图大地坐标为空", Toast.LENGTH_LONG,  CustomeToast.ERROR_COLOR);
					MyUtils.print("裁切电子地图，场地图大地坐标为空！begin_x:" + begin_x_str +" begin_y:"+begin_y_str + " end_x:"+end_x_str);
					isReading = false;
					return;
				}
				begin_x = Double.parseDouble(begin_x_str);
				begin_y = Double.parseDouble(begin_y_str);
				end_x = Double.parseDouble(end_x_str);

				// For tiles, the size is the largest tile offset plus that last tile's own size.
				BitmapFactory.Options last_tile = new BitmapFactory.Options();
				last_tile.inJustDecodeBounds = true;
				if (bg_img_type == 2) {
					// Index 0 holds the largest offsets, so this names the tile at the largest x
					// and y; only its bounds are decoded, not its pixels.
					String last_tile_path = savePath + "/" + list_x.get(0) + "," + list_y.get(0);
					BitmapFactory.decodeFile(new File(last_tile_path + ".jpg").exists() ? last_tile_path + ".jpg" : last_tile_path + ".png", last_tile);
				}
				// Example: largest offsets 3000,2000 and a 520 by 400 last tile give a 3520 by
				// 2400 map.
				bg_img_width = bg_img_type == 2 ? list_x.get(0) + last_tile.outWidth : bitmap.getWidth();
				bg_img_height = bg_img_type == 2 ? list_y.get(0) + last_tile.outHeight : bitmap.getHeight();
				// 计算坐标与图片的比例
				map_scale_img = (double)bg_img_width / Math.abs(end_x - begin_x);
				// 计算车辆模型与图片的比例
				map_scale_veh = map_scale_img;
				bg_img_read_over = true;
				MyUtils.print("叠加电子地图图片加载成功，背景图宽度：" + bg_img_width + " 背景图高度：" + bg_img_height);
				MyUtils.print("背景图左上角大地坐标X：" + begin_x + " 左上角坐标Y：" + begin_y + " 右下角坐标X：" + end_x);
				}
			});
		}
	}

	/**
	 * Cuts the stored record, skipping the call while the flag shows another cut running.
	 */
	public void run() {
		if (finish_flg) {
			finish_flg = false;
			startCut(dwsj);
			finish_flg = true;
		}
	}

	/**
	 * Returns the composed frame, or null when loading is incomplete or failed, the record is
	 * malformed, the bitmap cannot be read or the crop is invalid; exceptions and OutOfMemoryError
	 * are caught and logged.
	 */
	public Bitmap startCut(String data) {
		try {
			// --------------------------------------------------------------------
			if (!bg_img_read_over)
				return null;
			if (!isReading)
				return null;

			// Rebuilds the model here when the loader stopped before parsing it.
			if (MyUtils.isBlank(veh_old_points)) {
				if (MyUtils.isBlank(vehModel)) {
					return null;
				}
				String[] ss = vehModel.split("\n");
				for (int i = 0; i < ss.length; i++) {
					veh_old_points.add(ss[i]);
				}
			}
			

			// 自车X、Y、航向角
			String c_x = data.split(",")[15];
			String c_y = data.split(",")[16];
			String c_yaw = data.split(",")[6];
			// -----------------------------------------------------------------------------------
			List<String> vector_point = new ArrayList<String>();
			List<String> new_vector_point = new ArrayList<String>();
			// convertCoordinate ignores the heading, so the box comes from the unrotated model:
			// each (x, y) becomes (W/2 + x*s, H/2 - y*s) in view pixels and (c_x + x, c_y - y) in
			// geodetic units. Point 4 gives the left edge and, against point 20, the width; point
			// 0 gives the top edge and, against point 12, the height.
			if (car_img_x == 0 || car_img_y == 0 || car_img_width == 0|| car_img_height == 0){
				for (int i = 0; i < veh_old_points.size(); i++) {
					double x = Double.parseDouble(veh_old_points.get(i).split(",")[0].trim());
					double y = Double.parseDouble(veh_old_points.get(i).split(",")[1].trim());
					vector_point
							.add(convertCoordinate(-(x), y, Double.parseDouble(c_yaw), Double.parseDouble(c_x), Double.parseDouble(c_y)));
					new_vector_point.add(convertCoordinate(-x * map_scale_veh, y * map_scale_veh, Double.parseDouble(c_yaw), imageView_width / 2, imageView_height / 2));// 车辆模型与背景图同比放大缩小
				}
				//车辆模型基准点左上角
				car_img_x = MyUtils.doubleToInt(Double.parseDouble(new_vector_point.get(4).split(",")[0]) );
				car_img_y = MyUtils.doubleToInt(Double.parseDouble(new_vector_point.get(0).split(",")[1]) );
				car_img_width = Math.abs(MyUtils.doubleToInt(Double.parseDouble(new_vector_point.get(4).split(",")[0]) - Double.parseDouble(new_vector_point.get(20).split(",")[0])));
				car_img_height = Math.abs(MyUtils.doubleToInt(Double.parseDouble(new_vector_point.get(0).split(",")[1]) - Double.parseDouble(new_vector_point.get(12).split(",")[1])));
				//旋转后车身旋转的坐标原点
				car_rota_x = car_img_width/2;
				// Pivot X is the pixel gap between the vehicle and model point 4, each measured
				// from begin_x; for a vehicle and point right of begin_x it equals |x4| * s.
				car_rota_x = Math.abs(MyUtils.doubleToInt(Math.abs(begin_x - Double.parseDouble(c_x))* map_scale_img -  Math.abs(begin_x - Double.parseDouble(vector_point.get(4).split(",")[0])) * map_scale_img ));
				car_rota_y = Math.abs(MyUtils.doubleToInt(imageView_height/2.0 - Double.parseDouble(vector_point.get(0).split(",")[1])));
				// Pivot Y is the same gap for model point 0 measured from begin_y.
				car_rota_y = Math.abs(MyUtils.doubleToInt(Math.abs(begin_y - Double.parseDouble(c_y))* map_scale_img -  Math.abs(begin_y - Double.parseDouble(vector_point.get(0).split(",")[1])) * map_scale_img ));
			}
			// 车辆模型相对背景图的旋转与位移
			vector_point.clear();
			new_vector_point.clear();
			// Rotates the scaled model by the current heading around the view centre, for the red
			// outline points.
			for (int i = 0; i < veh_old_points.size(); i++) {
				double x = Double.parseDouble(veh_old_points.get(i).split(",")[0].trim());
				double y = Double.parseDouble(veh_old_points.get(i).split(",")[1].trim());
				new_vector_point.add(convertCoordinate2(-x * map_scale_veh, y * map_scale_veh, Double.parseDouble(c_yaw), imageView_width / 2,imageView_height / 2));// 车辆模型与背景图同比放大缩小
			}

			// -----------------------------------------------------------------------------------
			// 自车大地坐标转换成背景图中的像素坐标
			int car_pos_x = MyUtils.doubleToInt(Math.abs(begin_x - Double.parseDouble(c_x))* map_scale_img);
			int car_pos_y = MyUtils.doubleToInt(Math.abs(begin_y - Double.parseDouble(c_y))* map_scale_img);
			int img_left_x;
			int img_left_y;

			if (car_pos_x - imageView_width / 2 < 0) {
				img_left_x = 0;
			} else {
				img_left_x = car_pos_x - (imageView_width / 2);
			}
			if (car_pos_y - imageView_height / 2 < 0) {
				img_left_y = 0;
			} else {
				img_left_y = car_pos_y - imageView_height / 2;
			}
			// 自车在裁切窗口中的位置：窗口在地图边缘被夹住时不在视图中心
			int car_view_x = car_pos_x - img_left_x;
			int car_view_y = car_pos_y - img_left_y;
			if (bg_img_type == 2){
				String xxx = "0", yyy = "0";
				// Takes the largest tile offset at or below the window origin and makes the
				// origin local to that tile. For example, with offsets 1000, 500 and 0, an origin
				// of 700 picks tile 500 with a local origin of 200. An origin of exactly 500 picks
				// tile 500 with a local origin of 0.
				for (int xx : list_x) {
					if (img_left_x - xx >= 0) {
						img_left_x = img_left_x - xx;
						xxx = xx + "";
						break;
					}
				}
				for (int yy : list_y) {
					if (img_left_y - yy >= 0) {
						img_left_y = img_left_y - yy;
						yyy = yy + "";
						break;
					}
				}
				String fileName = xxx + "," + yyy ;

				//车的坐标超出地图范围，设置默认背景
				if (car_pos_x >= bg_img_width || car_pos_y >= bg_img_height) {
					fileName = "0,0";
					bg_img_map.clear();
				}

				// A tile is loaded only when the chosen name differs from the one held or no
				// bitmap is held; .jpg is preferred and .png tried when it is missing.
				if (MyUtils.isBlank(lastBgFileName)
						|| !fileName.equals(lastBgFileName)
						|| MyUtils.isBlank(bitmap))
				{
					String filePath = savePath + "/" + fileName + ".jpg";
					try{
						if (!new File(filePath).exists()) {
							filePath = savePath + "/" + fileName + ".png";
						}
					}catch (Exception e){}
					MyUtils.print("裁切电子地图，开始读取新的碎片文件 " + fileName);
					try{
						bitmap = null; // 读取失败时不用旧碎片按新碎片的原点裁切
						bitmap = MyUtils.GetLocalOrNetBitmap(filePath);
					} catch (OutOfMemoryError e) {
						MyUtils.print("裁切电子地图，读取新的碎片文件，生成bitmap时内存溢出了 " + fileName);
						System.gc();
						// Blanking the name forces a reload attempt on the next cut.
						fileName = "";
					} catch (Exception e) {
						MyUtils.print("裁切电子地图，读取新的碎片文件，生成bitmap时报错了 " + fileName + "  " + e.getMessage());
						fileName = "";
					}
					MyUtils.print("裁切电子地图，Map大小（bitmap）：" + map_bg.size());
					MyUtils.print("裁切电子地图，新的碎片文件已读取完成 " + fileName);
				}
				lastBgFileName = fileName;
			}
			if (MyUtils.isBlank(bitmap))
				return null;
			// Clamping uses the bitmap held, which for tiles is one tile, so a window never spans
			// two tiles; the vehicle's view position moves by the same shift. Width 1000 and start
			// 800 move the start to 648 and the vehicle 152 px right. A bitmap narrower than the
			// window gives a negative start, createBitmap throws and the call returns null.
			if (img_left_x + imageView_width > bitmap.getWidth()) {
				car_view_x += img_left_x - (bitmap.getWidth() - imageView_width);
				img_left_x = bitmap.getWidth() - imageView_width;
			}
			if (img_left_y + imageView_height > bitmap.getHeight()) {
				car_view_y += img_left_y - (bitmap.getHeight() - imageView_height);
				img_left_y = bitmap.getHeight() - imageView_height;
			}
			// The window is drawn into newResult at the same size, so no scaling takes place.
			Bitmap result = Bitmap.createBitmap(bitmap, img_left_x, img_left_y, imageView_width, imageView_height, null, false);
			final Bitmap newResult = Bitmap.createBitmap(imageView_width, imageView_height, Bitmap.Config.ARGB_8888);

			// 创建车辆模型位图
			Bitmap bitmap_veh = Bitmap.createBitmap(car_img_width, car_img_height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newResult);
			Canvas canvas_veh = new Canvas(bitmap_veh);
			Paint paint = new Paint();
			Paint paint_veh = new Paint();
			paint.setDither(true);
			paint_veh.setDither(true);
			paint.setFilterBitmap(true);
			paint_veh.setFilterBitmap(true);
			RectF rect = new RectF(0, 0, imageView_width, imageView_height);
			RectF rect_veh = new RectF(0, 0, car_img_width, car_img_height);
			canvas.drawBitmap(result, null, rect, paint);
			// 车辆图标、轮廓点和中心点都按视图中心画，整体移到自车在视图中的位置
			canvas.translate(car_view_x - imageView_width / 2, car_view_y - imageView_height / 2);
			canvas_veh.drawBitmap(car_bitmap, null, rect_veh, paint);
			// 旋转车辆图层
			canvas_veh.save();
			Matrix matrix_veh = new Matrix();
			// Rotates the icon layer by the heading about the cached pivot, then places its
			// top-left at the box corner; both are view-centred coordinates that the canvas
			// translation moves onto the vehicle.
			matrix_veh.postRotate(Float.parseFloat(c_yaw), car_rota_x, car_rota_y);
			//左上角坐标位移
			matrix_veh.postTranslate(car_img_x, car_img_y);
			//绘制车辆位图
			canvas.drawBitmap(bitmap_veh, matrix_veh, paint);

			paint.setColor(Color.RED);// 画笔为红色
			paint.setStrokeWidth(1);// 设置画笔粗细
			// 绘制车辆模型的部分轮廓点
			if (new_vector_point.size() > 5 && !new_vector_point.contains("skip, skip")) {
				int [] xy_x = new int [new_vector_point.size()];
				int [] xy_y = new int [new_vector_point.size()];
				for(int i = 0; i < new_vector_point.size(); i++){
					if(i==0 || i==12 ||(i>23 && i<32)) {
						int x = (int) Double.parseDouble(new_vector_point.get(i).split(",")[0]);
						int y = (int) Double.parseDouble(new_vector_point.get(i).split(",")[1]);
						xy_x[i] = x;
						xy_y[i] = y;
						canvas.drawPoint(x, y, paint);	
					}
				}
				paint.setStrokeWidth(3);// 设置画笔粗细
				// Drawn at the view centre, which the translate above moves to the vehicle when the
				// window was clamped at an edge.
				canvas.drawPoint(imageView_width / 2,imageView_height / 2, paint);// 中心红色点代表自车
				
				canvas_veh.restore();
				canvas.save();
				canvas.restore();
				
				// Posted to the image view's UI thread unless the activity is destroyed, and
				// returned either way.
				if (!MyUtils.isDestroy(mainiCoachPad)){
					mainiCoachPad.imageView.post(new Runnable(){
						@Override
						public void run() {
							mainiCoachPad.imageView.setImageBitmap(newResult);						
						}			
					});
				}
				return newResult;
			}
		} catch (OutOfMemoryError e) {
			Log.i("裁切电子地图","内存溢出了！！！！！！！！！！");
			e.printStackTrace(); System.gc();
		} catch (Exception e) {
			MyUtils.print("裁切电子地图，裁切失败 " + e);
		}
		return null;
	}

	/**
	 * Rotates (x, y) by angle - 180 degrees with the standard rotation matrix, adds the centre and
	 * returns "x,y"; angle 180 leaves a point unchanged, and angle 0 maps (10, 5) to (-10, -5)
	 * before the centre is added.
	 */
	public static String convertCoordinate2(double x, double y, double angle, double xc, double yc) {

		double radian = (Math.PI * (angle - 180)) / 180;
		double newX = (x * Math.cos(radian)) - (y * Math.sin(radian));
		double newY = (x * Math.sin(radian)) + (y * Math.cos(radian));
		newX += xc; // Add center X coordinate
		newY += yc; // Add center Y coordinate

		return newX + "," + newY;
	}

	/**
	 * Negates both coordinates, a half turn up to floating-point error from sin(-π), and adds the
	 * centre, so the icon box cached by startCut is the same for any heading.
	 */
	public static String convertCoordinate(double x, double y, double angle, double xc, double yc) {
		// 固定旋转-180度，angle不参与计算
		double radian = -Math.PI;
		double newX = (x * Math.cos(radian)) - (y * Math.sin(radian));
		double newY = (x * Math.sin(radian)) + (y * Math.cos(radian));
		newX += xc; // Add center X coordinate
		newY += yc; // Add center Y coordinate
		return newX + "," + newY;
	}

}
