package cn.dalberen.common.utils;

/**
 * 对象工具类, 沿用 hutool 的 ObjectUtil
 */
public class ObjectUtil extends cn.hutool.core.util.ObjectUtil {
}
