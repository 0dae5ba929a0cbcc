/*
 * Applies half-price pair promotions to a basket. Rules come from the promotion service and are
 * filtered, then the basket is sorted dearest first. matchHalfPriceItems is called repeatedly:
 * each successful call either pairs a cheaper unit at the rule's rate with a dearer unit kept at
 * full price and removes both units, or, in the first pass, moves a lone unit into a buffer. The
 * second pass returns the buffer to the list, re-sorts it, and lets any qualifying units pair.
 * Each pair adds to one merged half-price record per product and rule, adds a separate full-price
 * record, and adds the rule's credential, until an optional per-rule quantity limit is reached.
 */
package cn.garravan.valririo.checkout.discount.promotion.rule.strategy;

import cn.garravan.valririo.checkout.model.HalfPriceRule;
import cn.garravan.valririo.checkout.model.PromotionProductCondition;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 半价折扣
 * 
 */
public class HalfPricePromotion extends AbstractPromotionRuleFilter
{

	@Override
	public void applyRules(DiscountContextHolder ctx, DiscountRuleContext drc)
	{
		List<HalfPriceRule> promotions = findHalfPriceRules(ctx, drc);
		// A null rule list means no half-price promotion applies, and the basket is left
		// untouched.
		if (promotions == null)
		{
			return;
		}

		List<BasketItem> basketItems = drc.getBasketItems();
		// Sorting dearest first puts the cheapest units at the end, where matchHalfPriceItems
		// starts. The half-price unit of a pair always sits at the same index as its partner or
		// after it, so it is never dearer than its full-price partner.
		this.sortByPriceDesc(basketItems);

		// Holds single units that found no earlier line of their own product in the first pass;
		// the second pass retries them.
		List<BasketItem> bigItems = new ArrayList<>();

		// 第一轮计算(i在j已经存在的情况下),形如 "ABABAB BABABA" -> "AB AB"
		for (HalfPriceRule promotion : promotions)
		{
			// This checks whether anything is left to pair: an empty list, or one line with fewer
			// than two units. It runs once per rule. The while loop below stops on its own when a
			// call returns false.
			if (basketItems.isEmpty() || (basketItems.size() == 1 && basketItems.get(0).getQuantity().compareTo(new BigDecimal(2)) < 0))
			{// 购物项已完全匹配
				break;
			}
			// Each true return used up or buffered units, so the loop repeats until this rule
			// finds nothing more or the list is empty.
			while (basketItems.size() > 0 && matchHalfPriceItems(basketItems, promotion, drc, bigItems))
			{}
		}

		// 第二轮计算(i在j不存在的情况下)
		basketItems.addAll(bigItems);
		// The buffered units are back in the list, so it is re-sorted. Passing a null buffer in
		// this pass lets a single unit pair with any earlier qualifying line.
		this.sortByPriceDesc(basketItems);
		for (HalfPriceRule promotion : promotions)
		{
			if (basketItems.isEmpty() || (basketItems.size() == 1 && basketItems.get(0).getQuantity().compareTo(new BigDecimal(2)) < 0))
			{// 购物项已完全匹配
				break;
			}
			while (basketItems.size() > 0 && matchHalfPriceItems(basketItems, promotion, drc, null))
			{}
		}
	}

	/**
	 * 判断当前促销的数量上限是否已达到
	 */
	private boolean isHalfPriceQuotaReached(DiscountRuleContext drc, HalfPriceRule promotion)
	{
		if (promotion.getQuantityLimit() == null)
		{// 没有数量限制
			return false;
		}
		long promotionUid = promotion.getPromotionRuleUid();
		// Records are first filtered by rule uid, and only those tagged as half-price are summed,
		// so the rule's other records do not use up the limit.
		List<BasketItemDiscount> discounts = BasketDiscountUtils.filterByPromotionRuleUid(drc.getDiscountResult().getDiscountCollection().getBasketItemDiscounts(), promotionUid);
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItemDiscount discount : discounts)
		{
			if (!discount.getDiscountTypes().contains(DiscountType.PROMOTION_PRODUCT_HALF_PRICE))
			{
				continue;
			}
			total = total.add(discount.getQuantity());
			// Example: with a limit of 3 and half-price records of quantity 2 and then 1, the
			// totals are 2 and then 3, so the second record returns true.
			if (total.compareTo(promotion.getQuantityLimit()) >= 0)
			{
				return true;
			}
		}
		return false;
	}

	private int findMatchingIndex(List<BasketItem> basketItems, HalfPriceRule promotion, int i)
	{
		// This first loop starts at j = i and compares the item with itself. For any index inside
		// the list it therefore returns i at once, so callers get back the index they passed.
		for (int j = i; j >= 0; j--)
		{// 查找m购物项之前是否存在l购物项
			if (basketItems.get(i).getProductUid() == basketItems.get(j).getProductUid())
			{
				return j;
			}
		}
		for (; i >= 0; i--)
		{// 查找m购物项之后,Pi -> Pj的情况
			for (PromotionProductCondition condition : promotion.getProductConditions())
			{
				if (condition.getProductUid() == basketItems.get(i).getProductUid())
				{
					return i;
				}
			}
		}
		return -1;
	}

	private void decrementQuantity(List<BasketItem> basketItems, int index)
	{
		// 数量减一
		basketItems.get(index).setQuantity(basketItems.get(index).getQuantity().subtract(BigDecimal.ONE));
		// A line is removed only when its quantity reaches exactly zero, and removal shifts later
		// indices down by one. Callers that pass two different indices decrement the larger one
		// first.
		if (basketItems.get(index).getQuantity().compareTo(BigDecimal.ZERO) == 0)
		{// 购物项用完了就直接移除
			basketItems.remove(index);
		}
	}

	/**
	 * Does at most one step, scanning from the cheapest end. It returns true after pairing two
	 * units or after buffering one. It returns false when no unit of a rule product can be used or
	 * the quota is reached. A non-null buffer selects first-pass behaviour.
	 */
	private boolean matchHalfPriceItems(List<BasketItem> basketItems, HalfPriceRule promotion, DiscountRuleContext drc, List<BasketItem> bigItems)
	{
		// 有了原价的情况先判断原价，如果没有o，则判断j是否已存在
		for (int i = basketItems.size() - 1; i >= 0; i--)
		{
			for (PromotionProductCondition conditionV2 : promotion.getProductConditions())
			{
				// Once the quota is reached, every condition is skipped, so the scan ends without
				// a match and returns false, which ends this rule's while loop.
				if (isHalfPriceQuotaReached(drc, promotion))
				{
					continue;
				}
				if (conditionV2.getProductUid() == basketItems.get(i).getProductUid())
				{
					// A line with two or more units pairs with itself. With quantity 3, one unit
					// goes at half price and one at full price, leaving 1. With quantity 2, the
					// second decrement empties the line and removes it.
					int compare = basketItems.get(i).getQuantity().compareTo(new BigDecimal(2));
					if (compare > 0)
					{// P_m>2
						addHalfPriceDiscount(basketItems.get(i), promotion.getPromotionRuleUid(), promotion.getSecondProductDiscount(), drc);
						int index = findMatchingIndex(basketItems, promotion, i);
						addFreeItemDiscount(basketItems.get(index), drc, promotion);
						decrementQuantity(basketItems, i);// 减一
						decrementQuantity(basketItems, index);// 减一
						drc.getDiscountResult().addPromotionRuleCredential(promotion.getPromotionRuleCredential());
						return true;
					}
					else if (compare == 0)
					{// P_m=2
						addHalfPriceDiscount(basketItems.get(i), promotion.getPromotionRuleUid(), promotion.getSecondProductDiscount(), drc);
						int index = findMatchingIndex(basketItems, promotion, i);
						addFreeItemDiscount(basketItems.get(index), drc, promotion);
						decrementQuantity(basketItems, i);// 减一
						decrementQuantity(basketItems, index);// 减一
						drc.getDiscountResult().addPromotionRuleCredential(promotion.getPromotionRuleCredential());
						return true;
					}
					else
					{// P_m=1
						// 判断前面是否已经有l了
						for (int j = i - 1; j >= 0; j--)
						{// 向前查找合格的购物项
							// A single unit needs a partner earlier in the list, which is dearer
							// or equal. The nearest earlier line of any rule product is chosen.
							for (PromotionProductCondition conditionV3 : promotion.getProductConditions())
							{
								if (conditionV3.getProductUid() == basketItems.get(j).getProductUid())
								{
									int index = findMatchingIndex(basketItems, promotion, j);
									if (bigItems != null)
									{
										// In the first pass only a partner of the same product is
										// accepted. Otherwise the unit waits in the buffer for the
										// second pass.
										if (basketItems.get(index).getProductUid() == basketItems.get(i).getProductUid())
										{// j购物项在前
											addHalfPriceDiscount(basketItems.get(i), promotion.getPromotionRuleUid(), promotion.getSecondProductDiscount(), drc);
											addFreeItemDiscount(basketItems.get(index), drc, promotion);
											drc.getDiscountResult().addPromotionRuleCredential(promotion.getPromotionRuleCredential());
											// The partner's index is below i, so decrementing i
											// first keeps that index pointing at the same line
											// even when i's line is removed.
											decrementQuantity(basketItems, i);// 减一
											decrementQuantity(basketItems, index);// 减一
										}
										else
										{// 无法和l组合,移入缓冲区
											bigItems.add(basketItems.get(i));
											basketItems.remove(i);
										}
									}
									else
									{
										addHalfPriceDiscount(basketItems.get(i), promotion.getPromotionRuleUid(), promotion.getSecondProductDiscount(), drc);
										addFreeItemDiscount(basketItems.get(index), drc, promotion);
										drc.getDiscountResult().addPromotionRuleCredential(promotion.getPromotionRuleCredential());
										decrementQuantity(basketItems, i);// 减一
										decrementQuantity(basketItems, index);// 减一
									}
									// True is also returned after a buffer move, so the caller's
									// loop continues with the shortened list.
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * One half-price discount per product uid and promotion, the latest kept in the result's map. It is created with
	 * quantity 0 and grows by one per pair. Rate defaults to 50, so price 30 gives 30 * 50 / 100 =
	 * 15.
	 */
	private void addHalfPriceDiscount(BasketItem basketItem, long promotionUid, BigDecimal halfPriceDiscount, DiscountRuleContext drc)
	{
		long i = basketItem.getProductUid();
		BigDecimal price = basketItem.getSellPrice();

		BasketItemDiscount discount = null;
		// isOfPromotion matches by identity against this rule's records, so a record that another
		// rule left for the product is not extended; the map entry is replaced instead.
		if (drc.getDiscountResult().getDiscountsByProductUid().containsKey(i))
		{
			discount = drc.getDiscountResult().getDiscountsByProductUid().get(i);
			if (!isOfPromotion(drc, discount, promotionUid))
			{// 其他促销的记录
				discount = null;
			}
		}

		// 只添加一次
		if (discount == null)
		{
			discount = new BasketItemDiscount(drc.getDiscountResult(), i);

			// 这里的折扣率和优惠价格是按(l,m)对计算的
			BigDecimal discountRate = new BigDecimal(50);
			if (halfPriceDiscount != null)
			{
				discountRate = halfPriceDiscount;
			}

			discount.setDiscount(discountRate);
			discount.setQuantity(BigDecimal.ZERO);
			// Dividing by 100 always gives a terminating result, so the divide without a scale
			// cannot throw.
			BigDecimal discountSellPrice = price.multiply(
					BigDecimal.valueOf(100).subtract(discountRate))
					.divide(BigDecimal.valueOf(100));
			discount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_HALF_PRICE, discountRate, discountSellPrice, promotionUid);
			discount.setPromotionRuleUid(promotionUid);
			discount.groupBy(promotionUid);
			discount.setBasketItemSellPrice(price);
			drc.getDiscountResult().getDiscountsByProductUid().put(i, discount);
			drc.getDiscountResult().getBasketItemDiscounts().add(discount);
		}

		// 增加数量
		discount.setQuantity(discount.getQuantity().add(BigDecimal.ONE));
		// The record keeps one copy per distinct basket line. A later pair from the same line
		// raises that copy's quantity instead of adding another copy.
		BasketItem sameBasketItem = BasketItems.findSameItem(discount.getBasketItems(), basketItem);
		if (sameBasketItem == null)
		{
			BasketItem afterSplit = BasketItems.copyOf(basketItem);
			afterSplit.setQuantity(BigDecimal.ONE);
			discount.getBasketItems().add(afterSplit);
		}
		else
		{
			sameBasketItem.setQuantity(sameBasketItem.getQuantity().add(BigDecimal.ONE));
		}
	}

	private boolean isOfPromotion(DiscountRuleContext drc, BasketItemDiscount discount, long promotionUid)
	{
		// Comparison is by reference, so an equal but separate record does not count as belonging
		// to the rule.
		for (BasketItemDiscount d : BasketDiscountUtils.filterByPromotionRuleUid(drc.getDiscountResult().getDiscountCollection().getBasketItemDiscounts(), promotionUid))
		{
			if (d == discount)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 添加按原价计算的购物项
	 */
	private void addFreeItemDiscount(BasketItem item, DiscountRuleContext drc, HalfPriceRule promotion)
	{
		// Each call creates its own record at rate 100 with a zero amount, so the full-price unit
		// of every pair is kept separately under the rule's group rather than merged.
		BasketItem afterSplit = BasketItems.copyOf(item);
		afterSplit.setQuantity(BigDecimal.ONE);

		BasketItemDiscount discount = new BasketItemDiscount(drc.getDiscountResult(), item.getProductUid());
		discount.setQuantity(BigDecimal.ONE);
		discount.setDiscount(BigDecimal.valueOf(100));
		discount.setBasketItemSellPrice(item.getSellPrice());
		discount.getBasketItems().add(afterSplit);
		discount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100), BigDecimal.ZERO, promotion.getPromotionRuleUid());
		discount.groupBy(promotion.getPromotionRuleUid());
		drc.getDiscountResult().addDiscount(discount);
	}

	/**
	 * 购物项按商贵到便宜排序
	 */
	private void sortByPriceDesc(List<BasketItem> basketItems)
	{
		Collections.sort(basketItems, new Comparator<BasketItem>()
		{
			@Override
			public int compare(BasketItem lhs, BasketItem rhs)
			{
				// Negating the difference gives a descending order, dearest first.
				return (priceKey(lhs) - priceKey(rhs)) * -1;
			}

			private int priceKey(BasketItem basketItem)
			{
				// Scaling by 1000 before intValue keeps three decimals of the unit total. Smaller
				// differences compare equal, and Collections.sort, which is stable, keeps their
				// order.
				return BasketItems
						.unitTotal(basketItem, BigDecimal.valueOf(100), BigDecimal.valueOf(100))
						.multiply(BigDecimal.valueOf(1000))
						.intValue();
			}
		});
	}

	private List<HalfPriceRule> findHalfPriceRules(DiscountContextHolder ctx, DiscountRuleContext drc)
	{
		// The customer uid stays null when the context has no customer, and it is passed on as
		// null.
		Long customerUid = null;
		if (ctx.getContext().getCustomer() != null)
		{
			customerUid = ctx.getContext().getCustomer().getUid();
		}

		List<HalfPriceRule> promotions = DiscountEngine.getInstance().getPromotionService()
				.findHalfPricePromotions(ctx.getContext().getDiscountDate(), getProductUids(drc), ctx.getContext().getDiscountCredential().getCouponUids(), customerUid, ctx.getContext().getUserId());
		// A null from the service is returned unchanged, and applyRules treats it as no rules.
		if (promotions == null)
		{
			return promotions;
		}
		applyFilters(promotions, drc);
		return (List<HalfPriceRule>) filterRules(ctx, drc, promotions);
	}
}
