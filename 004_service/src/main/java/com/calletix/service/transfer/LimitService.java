package com.calletix.service.transfer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 内存中的请求锁与支付标记
 */
@Service
public class LimitService {

    private final Set<String> lockSet = ConcurrentHashMap.newKeySet();

    private final Set<String> paySet = ConcurrentHashMap.newKeySet();

    /**
     * @return key未被占用时加锁并返回true
     */
    public boolean lock(String key) {
        return this.lockSet.add(key);
    }

    public void unlock(String key) {
        this.lockSet.remove(key);
    }

    /**
     * @return 该微信交易尚未处理时为true
     */
    public boolean isPay(String transactionId) {
        return !this.paySet.contains(transactionId);
    }

    public void setIsPay(String transactionId) {
        this.paySet.add(transactionId);
    }
}
