/*
 * Delayed job for one mall order, created with the order id and a delay and queued in TaskService,
 * which fills the @Autowired services just before run. run first cancels the order with a
 * conditional update and then, only if that matched, returns stock for each live order line. Both
 * steps sit in one transactionTemplate callback, so the status and the stock commit or roll back
 * together.
 */
package com.miratia.szcp.scheduler;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.miratia.szcp.entity.mall.Order;
import com.miratia.szcp.entity.mall.OrderGoods;
import com.miratia.szcp.service.mall.GoodsProductService;
import com.miratia.szcp.service.mall.OrderGoodsService;
import com.miratia.szcp.service.mall.OrderService;
import com.miratia.szcp.utils.OrderUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 未付款订单超时取消: when the unpaid window is over, an order still unpaid is set to
 * STATUS_AUTO_CANCEL and the stock of its products is given back, in one transaction.
 */
public class OrderUnpaidTask extends TaskService.Task {
    private static final Logger log = LoggerFactory.getLogger(OrderUnpaidTask.class);
    /**
     * The only state the task carries from construction until it runs.
     */
    private final Integer orderId;
    /**
     * These fields stay null until TaskService.autowireBean fills them, so run works only when the
     * task is executed through TaskService.
     */
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderGoodsService orderGoodsService;
    @Autowired
    private GoodsProductService goodsProductService;
    @Autowired
    private TransactionTemplate transactionTemplate;

    public OrderUnpaidTask(Integer orderId, long delayInMilliseconds) {
        // The task id, e.g. "OrderUnpaidTask-42", names the task in TaskService's failure log.
        super("OrderUnpaidTask-" + orderId, delayInMilliseconds);
        this.orderId = orderId;
    }

    @Override
    public void run() {
        // A runtime exception inside the callback rolls back both the status change and any stock
        // already returned; TaskService then logs it with the task id.
        transactionTemplate.executeWithoutResult(status -> {
            // Sparse entity: only status, endTime and updateTime are set, so with MyBatis-Plus's
            // default skipping of null fields the update writes just those columns.
            Order order = new Order();
            order.setOrderStatus(OrderUtil.STATUS_AUTO_CANCEL);
            order.setEndTime(new Date());
            // updateTime reuses endTime so both carry the same instant.
            order.setUpdateTime(order.getEndTime());
            // Only an order that is still unpaid and not deleted is cancelled; one paid meanwhile is left alone.
            boolean cancelled = orderService.update(order, new QueryWrapper<Order>().lambda().eq(Order::getId, orderId)
                    .eq(Order::getOrderStatus, OrderUtil.STATUS_CREATE).eq(Order::getDeleted, false));
            // False when no row matched, because the order was already paid, cancelled, deleted or
            // missing; stock is then left alone, so it is never returned twice.
            if (!cancelled) {
                return;
            }
            // Only the order's lines that are not deleted are read, and each one gives its number
            // back to its product.
            for (OrderGoods orderGoods : orderGoodsService.list(new QueryWrapper<OrderGoods>().lambda()
                    .eq(OrderGoods::getOrderId, orderId).eq(OrderGoods::getDeleted, false))) {
                // A result of 0 means no product row changed; this is logged and the loop goes on
                // without rolling back the cancellation.
                if (goodsProductService.addStock(orderGoods.getProductId(), orderGoods.getNumber()) == 0) {
                    log.warn("订单 {} 取消时货品 {} 不存在, 库存未退回", orderId, orderGoods.getProductId());
                }
            }
            log.info("订单 {} 超时未付款, 已自动取消", orderId);
        });
    }
}
