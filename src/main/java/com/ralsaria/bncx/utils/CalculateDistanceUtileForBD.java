/*
 * Computes the route distance from the device's current position in
 * CustomApp.LOCATION_LATITUDE/LONGITUDE to an order's pickup point with Baidu route search, and
 * reports it asynchronously. startCalDistance builds the two end nodes. searchRoute then creates a
 * RoutePlanSearch, attaches an anonymous listener and issues a walking or driving search depending
 * on CustomApp.ROUTE_PLAN. The matching callback destroys the search and passes the first route's
 * distance, or the error name, to the registered OnCalDisResultListener. setOnCalDisResultListener
 * must be called before startCalDistance, because the callbacks call the listener without a null
 * check.
 */
package com.ralsaria.bncx.utils;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.entity.Order;

import org.apache.log4j.Logger;

public class CalculateDistanceUtileForBD {

	private Context ctx;

	public CalculateDistanceUtileForBD(Context context) {
		ctx = context;
		logger = Logger.getLogger(getClass());
	}

	private OnCalDisResultListener mOnCalDisResultListener = null;
	protected Logger logger =null;
	/**
	 * calSuccess gets the text from CommonUtils.buildDistanceInfo and the raw route distance.
	 * calFailure gets the error enum name and a tag of 1 for a walking search or 0 for a driving
	 * one.
	 */
	public interface OnCalDisResultListener {
		public void calSuccess(String distance, int dis);
		public void calFailure(String massage, int plantTag);
	}

	/**
	 * 开始计算当前位置到订单起点的实际距离
	 * @param order
	 */
	public void startCalDistance(Order order) {
		CommonUtils.printLogToConsole( false ,"开始计算实际距离 ForBD ");
		CommonUtils.printLogToConsole(false ,"起点："+CustomApp.LOCATION_LATITUDE + " , " + CustomApp.LOCATION_LONGITUDE);
		CommonUtils.printLogToConsole(false ,"终点："+order.getSrc_lat() + " , " + order.getSrc_lon());
		
		logger.info("按照实际距离计算（起始）：lon:"+CustomApp.LOCATION_LONGITUDE+" - lat:"+CustomApp.LOCATION_LATITUDE);
		logger.info("按照实际距离计算（目的地）：lon:"+order.getSrc_lon()+" - lat:"+order.getSrc_lat());
		// 起点
		BNRoutePlanNode sNode = new BNRoutePlanNode(CustomApp.LOCATION_LONGITUDE, CustomApp.LOCATION_LATITUDE,
				"", null, BNRoutePlanNode.CoordinateType.GCJ02);
		// 终点
		BNRoutePlanNode eNode = new BNRoutePlanNode(order.getSrc_lon(),order.getSrc_lat(),
				"", null, BNRoutePlanNode.CoordinateType.GCJ02);

		// isRobot 为 0 时，终点经度加上一个极小的偏移量
		if(order.getIsRobot() == 0){
			// 0.00001 degrees of longitude is about 1.1 m at the equator and less at higher
			// latitudes.
			eNode = new BNRoutePlanNode(order.getSrc_lon() + 0.00001, order.getSrc_lat(),
					"", null, BNRoutePlanNode.CoordinateType.GCJ02);
		}
		
		// Returns at once; the result arrives later through the listener callbacks.
		searchRoute(sNode, eNode);

	}
	
	/**
	 * 发起路径规划搜索
	 * 
	 */
	private void searchRoute(BNRoutePlanNode sNode, BNRoutePlanNode eNode) {
		// 创建路线规划检索实例
		final RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
		
		DrivingRoutePlanOption dro = new DrivingRoutePlanOption();
		
		// 创建路线规划检索监听者
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
			/**
			 * 步行路线结果回调
			 */
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// Each call to startCalDistance creates a new search instance, and this one is
				// destroyed as soon as its result arrives.
				CommonUtils.printLogToConsole(false, "onGetWalkingRouteResult");
				// 释放检索实例
				mSearch.destroy();
				// Null route lines mean failure. On success only the first route line is used.
				if (result.getRouteLines() == null) { // 失败
					CommonUtils.printLogToConsole(false, "计算距离失败！！！");
					mOnCalDisResultListener.calFailure(result.error.name(), 1);
				} else { // 成功
					int walkDis = result.getRouteLines().get(0).getDistance();
					CommonUtils.printLogToConsole(false, "==============================================="
							+ "实际距离计算完毕ForBD ：" + walkDis);
					String disetance = CommonUtils.buildDistanceInfo(walkDis);
					CommonUtils.printLogToConsole(false, "实际距离计算完毕ForBD ："    + disetance);
					mOnCalDisResultListener.calSuccess(disetance, walkDis);
				}
			}

			/**
			 * 公交路线结果回调
			 */
			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
				// searchRoute issues only walking or driving searches. This callback and the
				// biking, indoor and mass transit ones only log, and they neither destroy the
				// search nor notify the listener.
				CommonUtils.printLogToConsole(false, "onGetTransitRouteResult");
			}

			/**
			 * 驾车路线结果回调
			 */
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// 释放检索实例
				mSearch.destroy();
				// A driving failure reports tag 0, which lets the receiver tell it apart from a
				// walking failure.
				if (result.getRouteLines() == null) { // 失败
					CommonUtils.printLogToConsole(false, "计算距离失败！！！");
					mOnCalDisResultListener.calFailure(result.error.name(), 0);
				} else { // 成功
					int distance = result.getRouteLines().get(0).getDistance();
					CommonUtils.printLogToConsole(false, "==============================================="
							+"实际距离计算完毕ForBD ：" + distance);
					String disetance = CommonUtils.buildDistanceInfo(distance);
					CommonUtils.printLogToConsole(false, "实际距离计算完毕ForBD ："    + disetance); 
					mOnCalDisResultListener.calSuccess(disetance, distance);
				}
			}

			/**
			 * 骑行路线结果回调
			 */
			@Override
			public void onGetBikingRouteResult(BikingRouteResult result) {
				CommonUtils.printLogToConsole(false, "onGetBikingRouteResult");
			}

			/**
			 * 室内路线结果回调
			 */
			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult result) {
				CommonUtils.printLogToConsole(false, "onGetIndoorRouteResult");
			}

			@Override
			public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
				CommonUtils.printLogToConsole(false, "onGetMassTransitRouteResult");
				
			}
		};

		// 设置路线规划检索监听者
		mSearch.setOnGetRoutePlanResultListener(listener);

		// Only latitude and longitude are copied, in the (lat, lon) order LatLng takes. The GCJ02
		// type set on the BNRoutePlanNode is not carried into the PlanNode.
		PlanNode stNode = PlanNode.withLocation(new LatLng(sNode.getLatitude(),
				sNode.getLongitude()));
		PlanNode enNode = PlanNode.withLocation(new LatLng(eNode.getLatitude(),
				eNode.getLongitude()));
		
		// Asks for the distance-first driving policy. It only applies when the driving branch
		// below runs.
		dro.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);

		// When ROUTE_PLAN is true the walking search runs, and dro with its policy is left unused.
		if(CustomApp.ROUTE_PLAN){
			mSearch.walkingSearch((new WalkingRoutePlanOption())
					.from(stNode).to(enNode));
		}else{
			mSearch.drivingSearch(dro.from(stNode).to(enNode));
		}
	}

	/**
	 * Must be set before startCalDistance; a null listener makes the result callbacks throw
	 * NullPointerException.
	 */
	public void setOnCalDisResultListener(
			OnCalDisResultListener onCalDisResultListener) {
		this.mOnCalDisResultListener = onCalDisResultListener;
	}
}
