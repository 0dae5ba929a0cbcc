/*
 * Applies redemption promotions: when the rest of the basket is worth at least a rule's required
 * amount, the rule's listed products are priced together at its redemption price. Rules come from
 * the promotion service, each rule's candidate products are sorted cheapest first, and rules are
 * tried in order through a workspace holding the basket lines, the customer discounts the rule may
 * stack with, and its selection scope. tryRedeem picks the units, checks the threshold and writes
 * redemption records at one shared rate. The first rule that succeeds also gets full-price records
 * for the qualifying purchase and its credential, and the loop stops; discounts are then settled.
 */
package cn.garravan.valririo.checkout.discount.promotion.rule.strategy;

import cn.garravan.valririo.checkout.model.ComboRuleItem;
import cn.garravan.valririo.checkout.model.PromotionRedemptionGroup;
import cn.garravan.valririo.checkout.model.GroupProduct2;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.AbstractPromotionRuleFilter;
import cn.garravan.valririo.checkout.discount.rule.DiscountRuleContext;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.timerule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemCarrier;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 兑换规则 销售价换购
 * 
 */
public class RedemptionPromotion extends AbstractPromotionRuleFilter
{
	@Override
	public void applyRules(DiscountContextHolder ctx, DiscountRuleContext drc)
	{
		// The workspace wraps the context's basket list and gets an ascending price comparator
		// before any rule is looked up.
		List<BasketItem> basketItems = drc.getBasketItems();
		BasketItemCarrier workspace = new BasketItemCarrier();
		workspace.setBasketItems(basketItems);
		sortBasketItems(workspace);
		List<PromotionRedemptionGroup> promotionRedemptionGroups = findPromotions(ctx, drc);

		// findPromotions returns an empty list instead of null, so this check is safe. With no
		// rule, settleDiscounts is skipped as well.
		if (promotionRedemptionGroups.size() == 0)
		{
			return;
		}

		// Customer discounts are fetched once and shared by every rule that allows stacking with
		// them.
		List<BasketItemDiscount> customerDiscounts = drc.getDiscountResult().getDiscountsByType(DiscountType.CUSTOMER_DISCOUNT);

		sortGroupsByPrice(basketItems, promotionRedemptionGroups);

		// 此处按兑换规则循环，每次只执行一个符合兑换规则的条插
		for (PromotionRedemptionGroup promotionGroup : promotionRedemptionGroups)
		{
			// 如果没有该控制项,不允许单独浏买打折
			if (promotionGroup.isEnjoyCustomerDiscount())
			{
				// Stacking rules see the customer discounts, so tryRedeem splits units out of
				// them. Other rules get an empty list and treat every unit as undiscounted.
				workspace.setBasketItemDiscounts(customerDiscounts);
			}
			else
			{
				workspace.setBasketItemDiscounts(new ArrayList<BasketItemDiscount>());
			}

			// The selection scope is reloaded for each rule because each rule names its own
			// selection rule uid.
			workspace.setPromotionProductSelectionRuleItems(DiscountEngine.getInstance().getPromotionService().findSelectionScopes(promotionGroup.getPromotionProductSelectionRuleUid(), ctx.getContext()
					.getUserId()));

			// Only the first rule for which tryRedeem succeeds is applied; the break keeps later
			// rules from using the same basket.
			if (tryRedeem(workspace, promotionGroup, drc))
			{
				drc.setApplied(true);
				// 计算所有参数产品折扣，完全填满购买要求
				allocateToRequiredAmount(drc, promotionGroup);
				drc.getDiscountResult().addPromotionRuleCredential(promotionGroup.getPromotionRuleCredential());
				break;
			}
		}
		drc.getDiscountResult().settleDiscounts();
	}

	/**
	 * Returns false without writing any record when fillGroups cannot collect the required units
	 * or the threshold fails. Otherwise each hit stands for one unit and gets its own discount
	 * step.
	 */
	private boolean tryRedeem(BasketItemCarrier workspace, PromotionRedemptionGroup promotionGroup, DiscountRuleContext drc)
	{
		List<GroupProduct2> hits = new ArrayList<GroupProduct2>();

		boolean hasEnough = fillGroups(workspace, promotionGroup.getComboRuleItems(), 0, hits);

		if (hasEnough)
		{
			// 计算出当前比例(每个产品得到的折扣率相同)
			if (!hasEnoughAmount(workspace, promotionGroup, hits))
			{
				return false;
			}

			// All hit units share one rate, so their discounted prices add up to the redemption
			// price.
			BigDecimal currentDiscount = calcDiscountRate(workspace, promotionGroup.getRedemptionPrice(), hits);

			for (GroupProduct2 product : hits)
			{
				long productUid = product.getProductUid();

				BasketItem basketItem = workspace.getUnFilteredItemByProductUid(productUid);
				BasketItemDiscount discount = workspace.getBasketItemDiscount(basketItem);

				// A unit without a customer discount becomes a new one-unit record. Its amount is
				// price * (100 - rate) / 100, for example 28 for a price of 40 at rate 30, and one
				// unit leaves the workspace.
				if (discount == null)
				{
					discount = new BasketItemDiscount(drc.getDiscountResult(), productUid);
					discount.setDiscount(currentDiscount);
					discount.setQuantity(BigDecimal.ONE);
					BigDecimal price = basketItem.getSellPrice();
					BigDecimal discountSellPrice = price.multiply(BigDecimal.valueOf(100).subtract(currentDiscount)).divide(BigDecimal.valueOf(100));
					discount.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_REDEMPTION, currentDiscount, discountSellPrice, promotionGroup.getPromotionRuleUid());
					discount.setPromotionRuleUid(promotionGroup.getPromotionRuleUid());
					discount.groupBy(promotionGroup.getPromotionRuleUid());
					discount.setBasketItemSellPrice(basketItem.getSellPrice());
					BasketItem aftDiscount = BasketItems.copyOf(basketItem);
					aftDiscount.setQuantity(BigDecimal.ONE);
					discount.getBasketItems().add(aftDiscount);
					
					drc.getDiscountResult().getBasketItemDiscounts().add(discount);
					workspace.removeBasketItem(productUid, aftDiscount.getQuantity());
				}
				else
				{
					// A unit under a customer discount is split off as one unit and the two rates
					// multiply: customer rate 90 and redemption rate 30 give 27. The composite
					// amount is the drop in the split record's total divided by its quantity.
					BasketItemDiscount discountAfter = BasketDiscountUtils.splitByQuantity(discount, BigDecimal.ONE);
					if (discountAfter != null)
					{
						BigDecimal discountBeforeAmount = discountAfter.getTotalBasketItemsPriceAfterDiscountWithoutTax();
						BigDecimal mergedDiscount = discountAfter.getDiscount().multiply(currentDiscount).divide(BigDecimal.valueOf(100));
						discountAfter.setDiscount(mergedDiscount);
						BigDecimal discountAfterAmount = discountBeforeAmount
								.subtract(discountAfter.getTotalBasketItemsPriceAfterDiscountWithoutTax());
						discountAfter.addDiscountComposite(DiscountType.PROMOTION_PRODUCT_REDEMPTION, currentDiscount, discountAfterAmount.divide(discountAfter.getQuantity()),
								promotionGroup.getPromotionRuleUid());
						drc.getDiscountResult().getBasketItemDiscounts().add(discountAfter);
						// When the split takes the original record's last unit, the empty record
						// is dropped from both the workspace and the result.
						if (discount.getQuantity().compareTo(BigDecimal.ZERO) == 0)
						{
							workspace.removeBasketItemDiscount(discount);
							drc.getDiscountResult().getBasketItemDiscounts().remove(discount);
						}
					}
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Sums each hit unit at its current price, customer discount included, and subtracts that from
	 * the workspace total. The remainder must reach the required amount: a total of 200, hits
	 * worth 50 and a requirement of 100 give 150, so the check passes.
	 */
	private boolean hasEnoughAmount(BasketItemCarrier workspace, PromotionRedemptionGroup promotionGroup, List<GroupProduct2> hits)
	{
		BigDecimal applicableAmount = BigDecimal.ZERO;

		for (GroupProduct2 product : hits)
		{
			BasketItem basketItem = workspace.getItemByProductUid(product.getProductUid());

			// A hit whose product is not found adds nothing to the sum.
			if (basketItem != null)
			{
				BasketItemDiscount discount = workspace.getBasketItemDiscount(basketItem);
				if (discount == null)
				{
					applicableAmount = applicableAmount.add(basketItem.getSellPrice());
				}
				else
				{
					applicableAmount = applicableAmount.add(discount.getSingleBasketItemPriceAfterDiscount(basketItem));
				}
			}
		}

		BigDecimal otherAmount = workspace.getTotalAmount().subtract(applicableAmount);

		if (otherAmount.compareTo(promotionGroup.getRequireTotalAmount()) < 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * 按总价计算比例用于达成销售价承诺
	 */
	private BigDecimal calcDiscountRate(BasketItemCarrier workspace, BigDecimal redemptionPrice, List<GroupProduct2> hits)
	{
		BigDecimal total = BigDecimal.ZERO;

		for (GroupProduct2 product : hits)
		{
			long productUid = product.getProductUid();
			List<BasketItem> basketItems = workspace.getUnFilteredItemsByProductUid(productUid);
			BigDecimal quantity = BasketItems.totalQuantity(basketItems);
			BigDecimal amount = workspace.getUnFilteredTotalAmount(productUid);
			// Each hit adds the average unit price of its product, so a product hit twice adds it
			// twice.
			total = total.add(amount.divide(quantity));
		}

		BigDecimal result;

		if (total.compareTo(BigDecimal.ZERO) != 0)
		{
			// Rate = redemption price / sum * 100, kept to 10 decimals with half-even rounding.
			// Example: a price of 30 for units costing 40 and 60 gives 30, so each unit pays 30%
			// of its price: 12 + 18 = 30.
			result = redemptionPrice.divide(total, 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));
		}
		else
		{
			// A zero sum gives rate 0 instead of a division by zero.
			result = BigDecimal.ZERO;
		}
		return result;
	}

	private boolean fillGroups(BasketItemCarrier workspace, List<ComboRuleItem> groupRequirements, int i, List<GroupProduct2> groups)
	{
		// applyRules passes index 0, so every rule item is filled in order.
		return fillGroupsFrom(workspace, groupRequirements, i, groups);
	}

	/**
	 * 按指示索引填满时规则所要求的各组商品组合
	 * 
	 * @param workspace    工作空间
	 * @param requireItems 填充规则，为ComboRuleItem项的列表
	 * @param ruleIndex    指定由ComboRuleItem列表中的第几个的规则开始填充
	 * @param results      结果缓冲区
	 * @return 返回boolean，填充结果，是否已足够
	 */
	private boolean fillGroupsFrom(BasketItemCarrier workspace, List<ComboRuleItem> requireItems, int ruleIndex, List<GroupProduct2> results)
	{
		// An empty requirement list never counts as enough.
		if (requireItems.size() == 0)
		{
			return false;
		}
		// 计数
		int itemCount = 0;

		ComboRuleItem ruleItem = requireItems.get(ruleIndex);

		// Products are taken in list order, which sortGroupsByPrice made cheapest first. Each
		// product gives up to its unfiltered quantity, with one results entry per unit: required 3
		// with A holding 2 units and B holding 5 gives A, A, B.
		for (GroupProduct2 groupProduct : ruleItem.getGroupProducts())
		{

			BigDecimal quantityRemaining = BasketItems.totalQuantity(workspace.getUnFilteredItemsByProductUid(groupProduct.getProductUid()));
			while (quantityRemaining.compareTo(BigDecimal.ONE) >= 0)
			{
				itemCount++;
				results.add(groupProduct);
				quantityRemaining = quantityRemaining.subtract(BigDecimal.ONE);
				if (itemCount == ruleItem.getRequiredCount())
				{
					break;
				}
			}
			if (itemCount == ruleItem.getRequiredCount())
			{
				break;
			}
		}

		// Every rule item must be filled exactly. The last one returns true, and earlier ones
		// recurse into the next and pass on its result. Entries added before a failure stay in
		// results, and tryRedeem then discards the list.
		if (itemCount == ruleItem.getRequiredCount())
		{
			if (requireItems.size() == (ruleIndex + 1))
			{
				return true;
			}

			boolean isValid = fillGroups(workspace, requireItems, ruleIndex + 1, results);

			if (!isValid)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	private List<PromotionRedemptionGroup> findPromotions(DiscountContextHolder ctx, DiscountRuleContext drc)
	{
		Long customerUid = null;
		if (ctx.getContext().getCustomer() != null)
		{
			customerUid = ctx.getContext().getCustomer().getUid();
		}
		List<PromotionRedemptionGroup> xianshis = DiscountEngine.getInstance().getPromotionService()
				.findRedemptionPromotions(ctx.getContext().getDiscountDate(), ctx.getContext().getDiscountCredential().getCouponUids(), customerUid, ctx.getContext().getUserId());
		// A null service result becomes an empty list, which keeps the size check in applyRules
		// safe.
		if (xianshis == null)
		{
			return new ArrayList<PromotionRedemptionGroup>();
		}
		return (List<PromotionRedemptionGroup>) filterRules(ctx, drc, xianshis);
	}

	/**
	 * 选择购买兑换商品时应选择最便宜的
	 * 
	 * @param basketItems 传入
	 * @param promotions  传入&传出
	 */
	private void sortGroupsByPrice(final List<BasketItem> basketItems, List<PromotionRedemptionGroup> promotions)
	{
		if (promotions == null)
		{
			return;
		}

		// Sorts each rule item's products in place, ascending by their basket sell price in cents.
		// Products missing from the basket rank last with Integer.MAX_VALUE.
		for (PromotionRedemptionGroup promotion : promotions)
		{
			List<ComboRuleItem> requirements = promotion.getComboRuleItems();
			for (ComboRuleItem ruleItem : requirements)
			{
				List<GroupProduct2> groupProducts = ruleItem.getGroupProducts();
				Collections.sort(groupProducts, new Comparator<GroupProduct2>()
				{
					@Override
					public int compare(GroupProduct2 lhs, GroupProduct2 rhs)
					{
						return priceInCents(lhs.getProductUid()) - priceInCents(rhs.getProductUid());
					}

					private int priceInCents(long productUid)
					{
						BasketItem basketItem = BasketItems.findByProductUid(basketItems, productUid);
						if (basketItem == null)
						{
							return Integer.MAX_VALUE;
						}
						return basketItem.getSellPrice().multiply(BigDecimal.valueOf(100)).intValue();
					}
				});
			}
		}
	}

	/**
	 * 当计算出可以进行购买承兑后，将尽可能多的保兑产品进行折扣分配
	 */
	private void allocateToRequiredAmount(DiscountRuleContext ctx, PromotionRedemptionGroup promotionGroup)
	{
		// Walks the context's basket from the end and turns lines into full-price records under
		// the rule until their value reaches the required amount. It removes those units from the
		// basket.
		List<BasketItem> basketItems = ctx.getBasketItems();
		if (basketItems.size() == 0)
		{
			return;
		}

		BigDecimal handled = BigDecimal.ZERO;
		for (int i = basketItems.size() - 1; i >= 0; i--)
		{
			BasketItem next = basketItems.get(i);

			// 超过既定价格,停止
			if (handled.compareTo(promotionGroup.getRequireTotalAmount()) >= 0)
			{
				break;
			}
			// The unit price is taken at the result's current discount rate.
			BigDecimal before = ctx.getDiscountResult().getDiscountRate();
			BigDecimal unitSellPrice = BasketItems.unitTotal(next, before, BigDecimal.valueOf(100));
			BigDecimal quantity = next.getQuantity();
			boolean canSplitQuantity = next.getDisableMergeAndSplit() == 0;

			// 只计算可分割的产品
			if (canSplitQuantity)
			{
				// 注意这里的舍入方式(估算需要多少数量,向上取整)
				BigDecimal free = promotionGroup.getRequireTotalAmount().subtract(handled).divide(unitSellPrice, 0, BigDecimal.ROUND_CEILING);
				if (free.compareTo(quantity) < 0)
				{
					quantity = free;
				}
			}

			// A line with zero quantity adds nothing and is skipped.
			if (quantity.compareTo(BigDecimal.ZERO) <= 0)
			{
				continue;
			}

			handled = handled.add(unitSellPrice.multiply(quantity));
			BasketItem afterSplit = BasketItems.copyOf(next);
			afterSplit.setQuantity(quantity);

			BasketItemDiscount discount = new BasketItemDiscount(ctx.getDiscountResult(), afterSplit.getProductUid());
			discount.setQuantity(afterSplit.getQuantity());
			discount.setDiscount(BigDecimal.valueOf(100));
			discount.setBasketItemSellPrice(afterSplit.getSellPrice());
			discount.getBasketItems().add(afterSplit);
			discount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100), BigDecimal.ZERO, promotionGroup.getPromotionRuleUid());
			discount.groupBy(promotionGroup.getPromotionRuleUid());
			ctx.getDiscountResult().addDiscount(discount);

			int beforeSize = basketItems.size();

			BasketItems.removeQuantity(basketItems, next, quantity, false);

			// 购物项未被移除时,重新处理同一项
			if (beforeSize == basketItems.size())
			{
				// The i++ cancels the loop's i--, so the same index is checked again. In the
				// capped case handled has already reached the requirement, so the next check
				// breaks.
				i++;
			}
		}
	}

	/**
	 * 基本排序，按单价排序
	 * 
	 * @param workspace
	 */
	private void sortBasketItems(BasketItemCarrier workspace)
	{
		// Installs an ascending comparator on the workspace, cheapest unit total first. The key is
		// scaled by 1000 and truncated to an int.
		workspace.setBasketItemComparator(new Comparator<BasketItem>()
		{
			@Override
			public int compare(BasketItem lhs, BasketItem rhs)
			{
				return priceKey(lhs) - priceKey(rhs);
			}

			private int priceKey(BasketItem basketItem)
			{
				return BasketItems
						.unitTotal(basketItem, BigDecimal.valueOf(100), BigDecimal.valueOf(100))
						.multiply(BigDecimal.valueOf(1000))
						.intValue();
			}
		});
	}
}
