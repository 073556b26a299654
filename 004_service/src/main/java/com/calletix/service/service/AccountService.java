/*
 * Keeps account balances, with every balance move also written as a bill row. Recharge, gift and
 * consume all go through one private step, which updates the balance through the mapper and then
 * saves a bill of the matching type. checkBalance is a separate pre-check on an already loaded
 * user, which callers run before doing costly work; the balance update is the step that actually
 * changes the balance.
 */
package com.calletix.service.service;

import com.calletix.dal.mapper.BillMapper;
import com.calletix.dal.mapper.UserMapper;
import com.calletix.model.dto.BillDTO;
import com.calletix.model.dto.UserDTO;
import com.calletix.model.enums.BillTypeEnum;
import com.calletix.model.exp.DefaultException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 账户余额(分)与账单
 */
@Service
public class AccountService {

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private BillMapper billMapper;

    @Transactional(rollbackFor = Exception.class)
    public void recharge(Long userId, Integer totalFee, String detail) {
        this.change(userId, BillTypeEnum.RECHARGE, totalFee, detail);
    }

    @Transactional(rollbackFor = Exception.class)
    public void gift(Long userId, long amount, String detail) {
        this.change(userId, BillTypeEnum.GIFT, amount, detail);
    }

    /**
     * @throws DefaultException 501 余额不足
     */
    public void checkBalance(UserDTO user, long price) {
        // Compares the balance on the loaded DTO, not a fresh read. With a balance of 8 and a
        // price of 9 this throws with code 501.
        if (user.getBalance() < price) {
            throw new DefaultException(DefaultException.BALANCE_NOT_ENOUGH, "余额不足");
        }
    }

    /**
     * @throws DefaultException 501 余额不足
     */
    @Transactional(rollbackFor = Exception.class)
    public void consume(Long userId, long price, String detail) {
        // A price of zero or below writes neither a balance change nor a bill, so free models
        // leave no consumption rows.
        if (price > 0) {
            this.change(userId, BillTypeEnum.CONSUMPTION, price, detail);
        }
    }

    private void change(Long userId, BillTypeEnum type, long amount, String detail) {
        // Only consumption is negated: a price of 3 moves the balance by -3, while a recharge of
        // 500 moves it by +500. The bill always stores the positive amount together with its type.
        long balanceChange = BillTypeEnum.CONSUMPTION == type ? -amount : amount;
        // Zero updated rows is reported as an insufficient balance for every bill type, including
        // recharge and gift. The throw comes before the bill save, so no bill is written.
        if (this.userMapper.updateBalance(userId, balanceChange) == 0) {
            throw new DefaultException(DefaultException.BALANCE_NOT_ENOUGH, "余额不足");
        }
        BillDTO bill = new BillDTO();
        bill.setUserId(userId);
        bill.setType(type.getValue());
        bill.setAmount(amount);
        bill.setDetail(detail);
        this.billMapper.save(bill);
    }
}
