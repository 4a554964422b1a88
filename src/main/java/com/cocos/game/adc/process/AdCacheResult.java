/*
 * Holds the outcome of looking up an ad space in the cache pool: whether a usable ad exists, a
 * code saying why not, and the cached ads.
 */
package com.cocos.game.adc.process;

import com.cocos.game.adc.platform.UniformAd;

import java.io.Serializable;
import java.util.List;

/**
 * @Describe 获取广告缓存池的缓存结果
 */
public class AdCacheResult implements Serializable {

	public static final int NOT_EXIST = 1;
	public static final int AD_EXPIRED = 2;
	// 缓存池非满
	public static final int CACHE_NOT_FULL = 3;

	// 是否有广告缓存
	private boolean hasAdCache;
	// code: NOT_EXIST,AD_EXPIRED
	private int code = NOT_EXIST;
	// 缓存的广告列表
	private List<UniformAd> uniformAdList;

	public int getCacheCount(){
		// A list that was never set counts as zero cached ads.
		if(uniformAdList != null){
			return uniformAdList.size();
		}
		return 0;
	}

	public int getCode() {
		return code;
	}

	public List<UniformAd> getUniformAdList() {
		return uniformAdList;
	}

	public boolean hasAdCache() {
		return hasAdCache;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setHasAdCache(boolean hasAdCache) {
		this.hasAdCache = hasAdCache;
		// Finding a cache sets the code to 0, which matches none of the reason constants; passing
		// false leaves the earlier code unchanged.
		if (hasAdCache) {
			this.code = 0;
		}
	}

	public void setUniformAdList(List<UniformAd> uniformAdList) {
		this.uniformAdList = uniformAdList;
	}

}
