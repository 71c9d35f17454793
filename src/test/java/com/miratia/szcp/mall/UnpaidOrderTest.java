/*
 * Checks the automatic cancelling of unpaid orders once TaskStartupRunner is run: an order already
 * past the unpaid window is cancelled shortly after, gets an end time, and its line quantity goes
 * back into the product stock, while an order still inside its window stays in STATUS_CREATE until
 * the window closes. unpaid back-dates an order's add time against SystemConfig.getOrderUnpaid(),
 * and statusAfter polls the database until the status changes or a deadline passes. Both tests
 * rely on real waiting, so their outcome depends on timing.
 */
package com.miratia.szcp.mall;

import com.miratia.szcp.ApiTestBase;
import com.miratia.szcp.entity.mall.GoodsProduct;
import com.miratia.szcp.entity.mall.Order;
import com.miratia.szcp.entity.mall.OrderGoods;
import com.miratia.szcp.scheduler.TaskStartupRunner;
import com.miratia.szcp.service.mall.GoodsProductService;
import com.miratia.szcp.service.mall.OrderGoodsService;
import com.miratia.szcp.service.mall.OrderService;
import com.miratia.szcp.system.SystemConfig;
import com.miratia.szcp.utils.OrderUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class UnpaidOrderTest extends ApiTestBase {

    @Autowired
    private TaskStartupRunner runner;
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderGoodsService orderGoodsService;
    @Autowired
    private GoodsProductService goodsProductService;

    /** An unpaid order added this many milliseconds before its window ends (negative: already past it). */
    private Order unpaid(long msBeforeWindowEnds) {
        Order order = new Order();
        order.setOrderStatus(OrderUtil.STATUS_CREATE);
        // Add time is now minus the window in milliseconds plus the offset; with a 30-minute
        // window and offset -60,000 the order was added 31 minutes ago, one minute overdue. The L
        // keeps the multiplication in long.
        order.setAddTime(new Date(System.currentTimeMillis() - SystemConfig.getOrderUnpaid() * 60_000L + msBeforeWindowEnds));
        order.setDeleted(false);
        orderService.save(order);
        return order;
    }

    /**
     * Returns as soon as the status leaves STATUS_CREATE or once waitMs has passed, then reads the
     * order once more, so the caller asserts on the latest stored status either way.
     */
    private Short statusAfter(Order order, long waitMs) throws InterruptedException {
        long until = System.currentTimeMillis() + waitMs;
        while (OrderUtil.STATUS_CREATE.equals(orderService.getById(order.getId()).getOrderStatus())
                && System.currentTimeMillis() < until) {
            // Polls every 100 ms between reads.
            Thread.sleep(100);
        }
        return orderService.getById(order.getId()).getOrderStatus();
    }

    @Test
    void overdueOrderIsCancelledAtOnceAndItsStockGivenBack() throws Exception {
        GoodsProduct product = new GoodsProduct();
        product.setNumber(5);
        product.setDeleted(false);
        goodsProductService.save(product);
        Order overdue = unpaid(-60_000);
        OrderGoods line = new OrderGoods();
        line.setOrderId(overdue.getId());
        line.setProductId(product.getId());
        // Two units ordered against stock 5; cancelling should give them back, making 7.
        line.setNumber((short) 2);
        line.setDeleted(false);
        orderGoodsService.save(line);

        // Runs the startup task with null arguments; the overdue order must then be cancelled
        // within 1.5 s.
        runner.run(null);

        assertEquals(OrderUtil.STATUS_AUTO_CANCEL, statusAfter(overdue, 1_500));
        assertNotNull(orderService.getById(overdue.getId()).getEndTime());
        assertEquals(7, goodsProductService.getById(product.getId()).getNumber());
    }

    @Test
    void orderNotYetDueIsLeftAloneUntilItsWindowEnds() throws Exception {
        // The window of this order ends 2.5 s after it is saved.
        Order dueSoon = unpaid(2_500);

        runner.run(null);

        // After about 1 s the order is still roughly 1.5 s short of its window end, so it must
        // still be STATUS_CREATE; the next wait of up to 6 s leaves room for the cancellation to
        // arrive.
        Thread.sleep(1_000);
        assertEquals(OrderUtil.STATUS_CREATE, orderService.getById(dueSoon.getId()).getOrderStatus());
        assertEquals(OrderUtil.STATUS_AUTO_CANCEL, statusAfter(dueSoon, 6_000));
    }
}
